/*
 * Builds the signed-in home screen from values in the "WELNENO_INFO" preferences, putting the
 * stored title in the toolbar and an avatar loaded with Picasso beside it. The action bar and the
 * bottom navigation are both bound to one NavController, with five destinations treated as
 * top-level. Tapping the avatar opens a popup menu that starts the profile, about, terms or help
 * screen. Logout clears the same preferences that LoginActivity fills, then starts LoginActivity
 * in a fresh task.
 */
package com.welneno.connect.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mikhaellopez.circularimageview.CircularImageView
import com.welneno.connect.services.AmbryServiceBuilder
import com.welneno.connect.R
import com.squareup.picasso.Picasso

@Suppress("DEPRECATION")
class HomeActivity : AppCompatActivity(){

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_home)

    val preference = this.getSharedPreferences("WELNENO_INFO",Context.MODE_PRIVATE)
    // Every key defaults to an empty string, so a key that was never written, or was cleared by
    // logout, reads as "" here.
    val id = preference.getString("id","")!!
    val mid = preference.getString("mid","")!!
    val title = preference.getString("title","")!!
    var imageUrl = preference.getString("imageurl","")!!
    var imageUrlStatus = preference.getString("imageurlstatus","")!!
    val gender = preference.getString("gender","")!!

    // Fall back to a default avatar until the uploaded image is accepted
    if (imageUrlStatus != "accepted"){
      // Only the exact string "Male" picks the first default image; any other gender, including an
      // empty one, gets the second.
      if (gender=="Male"){
        imageUrl = AmbryServiceBuilder.URL + "/AAEAAQAAAAAAAAAAAAAAJGMxNDMwMzY5LTFjZGYtNDNmMy1hZjAzLWJhMjA5Yzg0YTk3Mg"
      }else{
        imageUrl = AmbryServiceBuilder.URL + "/AAEAAQAAAAAAAAAAAAAAJGVlYWE3NDZiLTk5ZTQtNDExNy05MDhjLTk1MTAxNDgzY2UwOA"
      }
    }

    val toolbar = findViewById<Toolbar>(R.id.mytoolbar)
    toolbar.title = title
    val imageToolbar =  findViewById<CircularImageView>(R.id.mytoolbarImage)
    // Picasso loads the image in the background and sets it on the view once it arrives, so
    // onCreate does not wait for it.
    Picasso.get().load(imageUrl).into(imageToolbar)

    setSupportActionBar(toolbar)
    val navView: BottomNavigationView = findViewById(R.id.nav_view)

    val navController = findNavController(R.id.nav_host_fragment)
    // Listing these five destinations makes each one top-level, so the action bar shows no Up
    // arrow on any of them.
    val appBarConfiguration = AppBarConfiguration
      .Builder(
        R.id.navigation_home,
        R.id.navigation_interest,
        R.id.navigation_search,
        R.id.navigation_chat,
        R.id.navigation_package
      )
      .setDrawerLayout(null)
      .setFallbackOnNavigateUpListener {
        // Returning false reports Up as unhandled whenever the NavController itself cannot
        // navigate up.
        false
      }
      .build()
    setupActionBarWithNavController(navController, appBarConfiguration)
    navView.setupWithNavController(navController)

    // This is the same avatar view found above; each tap builds and shows a new popup menu.
    findViewById<CircularImageView>(R.id.mytoolbarImage).setOnClickListener {
      val menu = PopupMenu(this,it)
      menu.inflate(R.menu.main_menu)
      menu.setOnMenuItemClickListener {
        when(it.itemId){
          R.id.profile -> {
            val i = Intent(this,ProfileViewActivity::class.java)
            // The id and mid read at onCreate are passed on so the profile screen knows which
            // record to show.
            i.putExtra("id",id)
            i.putExtra("mid",mid)
            startActivity(i)
          }
          R.id.about -> {
            val i = Intent(this,AboutUsActivity::class.java)
            startActivity(i)
          }
          R.id.terms -> {
            val i = Intent(this,TermAndConditionsActivity::class.java)
            startActivity(i)
          }
          R.id.help -> {
            val i = Intent(this,HelpActivity::class.java)
            startActivity(i)
          }
          R.id.logout -> {
            this.getSharedPreferences("WELNENO_INFO",Context.MODE_PRIVATE)
              .edit()
              .clear()
              .apply()
            val i = Intent(this,LoginActivity::class.java)
            // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing Back after
            // logout cannot return to this screen.
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
          }
          else -> {

          }
        }
        // Returning true marks every menu click as handled, including ids that no branch matches.
        true
      }
      menu.show()
    }
  }

}

/*
 * Hosts the Compose UI, where a NavHost switches by route string between browse, detail and
 * settings screens that all share one CinemaViewModel. Browse puts a numeric id into the
 * "detail/{id}" route, and detail reads it back out.
 */
package com.cinema.tv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.cinema.tv.ui.BrowseScreen
import com.cinema.tv.ui.CinemaViewModel
import com.cinema.tv.ui.DetailScreen
import com.cinema.tv.ui.SettingsScreen
import com.cinema.tv.ui.theme.CinemaTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Scoping the view model to the activity gives all three destinations the same
            // instance, so state set in one screen is seen by the others.
            val cinemaVm: CinemaViewModel = viewModel(this@MainActivity)
            CinemaTheme {
                Surface(Modifier.fillMaxSize()) {
                    val nav = rememberNavController()
                    NavHost(nav, startDestination = "browse") {
                        composable("browse") {
                            BrowseScreen(cinemaVm, { id -> nav.navigate("detail/$id") }, { nav.navigate("settings") })
                        }
                        // The id arrives as text; if it is missing or not an integer, as in
                        // "detail/abc", this entry draws nothing.
                        composable("detail/{id}") { e ->
                            e.arguments?.getString("id")?.toIntOrNull()?.let { id ->
                                DetailScreen(id, cinemaVm, { nav.popBackStack() })
                            }
                        }
                        composable("settings") {
                            // The first callback pops only settings; the second pops back to
                            // browse with inclusive false, so browse stays on the stack.
                            SettingsScreen(cinemaVm, { nav.popBackStack() }, { nav.popBackStack("browse", false) })
                        }
                    }
                }
            }
        }
    }
}

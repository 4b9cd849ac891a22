package com.selsadex.xtremum.manipal;

import com.selsadex.xtremum.SplashScreenForCH;

/**
 * The name under which LoginActivity, SessionManager, GCMIntentService and the city pickers load
 * the splash of this package. It is SplashScreenForCH, the launcher, under that name.
 */
public class SplashScreenForManipal extends SplashScreenForCH {
}

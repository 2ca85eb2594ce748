package com.belvetec.ang;

import android.app.Application;

/** Base class of the app's Application. */
public class AngApplication extends Application {
}

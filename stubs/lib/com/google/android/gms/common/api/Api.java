// Stand-in for Google Play Services (common): marks an API a client can use.
package com.google.android.gms.common.api;

public class Api {
}

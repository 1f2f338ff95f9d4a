// Stand-in for the Facebook SDK 3 (GraphUser: the signed-in account).
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();

    String getProperty(String propertyName);
}

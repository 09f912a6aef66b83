// Stand-in for the Baidu location SDK's Address: no geocoding here, so the text is empty.
package com.baidu.location;

public class Address {
    public final String address = "";
}

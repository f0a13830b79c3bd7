package com.irfaan008.irbottomnavigation;

/**
 * Stand-in for the SpaceNavigationView library's click listener (irfaan008), which no package
 * registry serves: a() is a tab click, b() the centre button, c() a click on the selected tab.
 */
public interface l {

    void a(int itemIndex, String itemName);

    void b();

    void c(int itemIndex, String itemName);
}

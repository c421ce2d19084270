// Stand-in for the TWS UI kit's support Fragment: android.app.Fragment already has everything the two fragments use.
package com.tencent.tws.assistant.support.v4.app;

public class Fragment extends android.app.Fragment {
}

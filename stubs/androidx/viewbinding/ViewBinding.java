/*
 * Stand-in for AndroidX view binding's ViewBinding (not served by Maven Central), which PermissionX's
 * generated binding classes implement: a binding hands out the root view of its layout.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}

// Stand-in for Facebook SDK 3.x com.facebook.FacebookDialogException (a web dialog failed to load;
// the stand-in dialogs never fail).
package com.facebook;

public class FacebookDialogException extends FacebookException {
}

// A stand-in for Helpshift's HSCallable (a support desk service, not here): supplies the metadata
// of a new conversation.
package com.helpshift.support;

import java.util.HashMap;

public interface HSCallable {

    HashMap<String, Object> call();
}

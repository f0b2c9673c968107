// Stand-in for the Harmony/asmack JAAS Callback: an empty marker interface.
package org.apache.harmony.javax.security.auth.callback;

public interface Callback {
}

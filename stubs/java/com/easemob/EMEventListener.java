// Stand-in for the Easemob chat SDK: event listener; the app only declares a field of this type.
package com.easemob;

public interface EMEventListener {
}

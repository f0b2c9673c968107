// Stand-in for the Easemob chat SDK: common supertype of message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}

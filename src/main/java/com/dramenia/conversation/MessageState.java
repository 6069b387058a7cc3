package com.dramenia.conversation;

/**
 * Where a thread's message stands: a message of the other side, or one of ours still sending or
 * failed.
 */
public enum MessageState {
    Other, PureSending, PureFail
}

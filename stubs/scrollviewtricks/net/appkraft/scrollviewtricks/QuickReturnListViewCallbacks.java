package net.appkraft.scrollviewtricks;

/**
 * Stand-in for the ScrollViewTricks quick-return callbacks. The code only holds a reference of
 * this type, so it has no members.
 */
public interface QuickReturnListViewCallbacks {
}

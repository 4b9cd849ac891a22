package com.selsadex;

public final class BuildConfig {
}

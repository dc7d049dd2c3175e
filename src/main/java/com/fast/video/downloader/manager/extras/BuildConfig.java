package com.fast.video.downloader.manager.extras;

public final class BuildConfig {
}

package com.fast.video.downloader.manager;

public final class BuildConfig {
}

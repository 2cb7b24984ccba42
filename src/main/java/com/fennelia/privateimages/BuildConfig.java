package com.fennelia.privateimages;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
}

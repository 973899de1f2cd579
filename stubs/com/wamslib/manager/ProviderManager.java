package com.wamslib.manager;

/** Stand-in for the WAMS ad SDK: the provider that loaded the start ad. */
public class ProviderManager {
}

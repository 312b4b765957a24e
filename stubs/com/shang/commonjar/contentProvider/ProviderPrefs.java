// Stand-in for the commonjar library's ProviderPrefs (not served): the same store as SettingsStore.
package com.shang.commonjar.contentProvider;

public class ProviderPrefs extends SettingsStore {
}

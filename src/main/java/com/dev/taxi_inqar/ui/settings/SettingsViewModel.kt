package com.dev.taxi_inqar.ui.settings

import androidx.lifecycle.ViewModel

/** The settings screen's own view model; its requests go through the shared DeliveryViewModel. */
class SettingsViewModel : ViewModel()

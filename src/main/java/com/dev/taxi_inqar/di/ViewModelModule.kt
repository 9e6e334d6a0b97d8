/*
 * Declares the Koin module that supplies the app's screen view models. Each lambda builds its view
 * model by asking Koin for every constructor argument, so all those dependency types must be
 * defined in modules loaded alongside this one.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.delivery.DeliveryViewModel
import com.dev.taxi_inqar.ui.intercity.IntercityViewModel
import com.dev.taxi_inqar.ui.new_design.registration.RegistrationViewModel
import com.dev.taxi_inqar.ui.new_design.user_intercity.NewIntercityViewModel
import com.dev.taxi_inqar.ui.new_design.userhistory.UserHistoryViewModel
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.profile.UserViewModel
import com.dev.taxi_inqar.ui.referral.RefferalViewModel
import com.dev.taxi_inqar.ui.registration.RegisterViewModel
import com.dev.taxi_inqar.ui.services.ServicesViewModel
import com.dev.taxi_inqar.ui.support.SupportViewModel
import com.dev.taxi_inqar.ui.to_gis.MapViewModel

import org.koin.androidx.viewmodel.ext.koin.viewModel
import org.koin.dsl.module.module

// Each entry is registered as a factory definition bound to ViewModel
val ViewModelModule = module {
    // Each get() infers its type from the constructor parameter at that position, so a new
    // constructor argument needs another get() and a definition for its type.
    viewModel { NewIntercityViewModel(get(), get()) }
    viewModel { UserHistoryViewModel(get(), get()) }
    viewModel { AuthViewModel(get(), get()) }
    viewModel { RegisterViewModel(get(), get()) }
    viewModel { ServicesViewModel(get(), get()) }
    // OrdersViewModel needs three dependencies, unlike most entries, which need two.
    viewModel { OrdersViewModel(get(), get(), get()) }
    viewModel { SupportViewModel(get(), get()) }
    // UserViewModel also takes three resolved dependencies.
    viewModel { UserViewModel(get(), get(), get()) }
    viewModel { IntercityViewModel(get(), get()) }
    viewModel { DeliveryViewModel(get(), get()) }
    viewModel { RefferalViewModel(get(), get())}
    viewModel { RegistrationViewModel(get(), get()) }
    // MapViewModel is the only entry built from a single dependency.
    viewModel { MapViewModel(get()) }
}

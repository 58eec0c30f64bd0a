/*
 * Registers the app's Koin definitions, with two ViewModel factories and three data-layer
 * singletons, and groups both modules into one list for startup.
 */
package app.di.modules

import app.feedback.repository.SkyFeedbackRepository
import app.feedback.repository.datasource.SkyRemoteDataSource
import app.main.core.common.ui.login.LoginRepository
import com.gm.memo.hearthappy.ui.login.LoginViewModel
import com.gm.memo.hearthappy.vm.SkyFeedbackViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * 核心业务模块：注册与项目业务相关的 Repository 和 ViewModel
 */
object AppModules {

    // 业务 ViewModel
    @JvmField
    val viewModelModule = module {
        // Each get() resolves the constructor argument by type when the ViewModel is created, so
        // dataModule must also be loaded or creation fails.
        viewModel { SkyFeedbackViewModel(get()) }
        viewModel { LoginViewModel(get()) }
    }

    // 数据层：远程数据源与 Repository
    @JvmField
    val dataModule = module {
        single { SkyRemoteDataSource() }
        single { SkyFeedbackRepository(get()) }
        single { LoginRepository(get()) }
    }

    @JvmField
    val allModules = listOf(
        viewModelModule,
        dataModule
    )

    @JvmStatic
    fun getAllModules(): List<Module> {
        return allModules
    }
}

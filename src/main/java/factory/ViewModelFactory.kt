package factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import api.SuggestApiService
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.viewmodel.ResponseViewModel
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.viewmodel.SuggestViewModel

/**
 * Builds the suggestion screens' view models on the given server access.
 */
class ViewModelFactory(private val repository: SuggestApiService) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        modelClass.isAssignableFrom(SuggestViewModel::class.java) -> SuggestViewModel(repository) as T
        modelClass.isAssignableFrom(ResponseViewModel::class.java) -> ResponseViewModel(repository) as T
        else -> throw IllegalArgumentException("Unknown view model: ${modelClass.name}")
    }
}

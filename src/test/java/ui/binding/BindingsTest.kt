/*
 * Inflates each listed view binding once through an inflater themed with the app's AppTheme and
 * checks that it yields a root view. A generated binding throws during inflate when its layout
 * lacks a view it binds, or holds that view with another type, so such a layout fails the test
 * before the assertion is reached.
 */
package ui.binding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import com.welsatec.push.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every binding inflates its own layout and finds each view it binds, of the type it casts to. */
@RunWith(RobolectricTestRunner::class)
class BindingsTest {

    @Test
    fun everyBindingInflatesItsLayout() {
        // Wrapping the application in R.style.AppTheme lets the layouts' theme attributes resolve
        // against that theme while they are inflated.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        // Each entry is a generated binding's one-argument inflate. A new binding is covered only
        // once its ::inflate is added to this list.
        val inflaters: List<(LayoutInflater) -> androidx.viewbinding.ViewBinding> = listOf(
            AvatarDiyThumbPicBinding::inflate,
            CallingOuterFragmentBinding::inflate,
            CondomMainBinding::inflate,
            CouponDialogBinding::inflate,
            FaceAlphaActivityBinding::inflate,
            FragmentVipBinding::inflate,
            FreeGoodsItemBinding::inflate,
            FuncHotItemBinding::inflate,
            ItemMetaBinding::inflate,
            MainActivityBinding::inflate,
            NovelFragmentBinding::inflate,
            OnlinePushBinding::inflate,
            OrderActivityBinding::inflate,
            PuzzleTabMainBinding::inflate,
            SourceFaceGlobalItemBinding::inflate,
            SourceFaceItemBinding::inflate,
            TemplatePicFragmentBinding::inflate,
            TemplateThumbPicBinding::inflate,
            ThemeApplyWidgetItemBinding::inflate,
            ThemeLaunchItemBinding::inflate,
            TipAccessibilityDialogBinding::inflate,
            UploadSuccessDialogBinding::inflate,
            UploadingTipDialogBinding::inflate,
            VipDialogBinding::inflate,
            VipOrBuyDialogBinding::inflate,
            WidgetStyle41Binding::inflate,
        )
        for (inflate in inflaters) {
            // The one-argument inflate builds the layout without attaching it to any parent.
            val root: View = inflate(inflater).root
            assertNotNull(root)
        }
    }
}

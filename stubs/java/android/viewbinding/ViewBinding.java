package android.viewbinding;

/**
 * Stand-in for com.android.databinding:viewbinding, which no registry serves: the data-binding runtime's
 * ViewDataBinding implements this interface.
 */
public interface ViewBinding {
    android.view.View getRoot();
}

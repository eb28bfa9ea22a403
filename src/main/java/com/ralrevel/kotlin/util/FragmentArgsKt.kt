/*
 * Reads and writes values in a fragment's arguments bundle by key, and looks up a ViewPager page
 * fragment by tag. Getters read the fragment's arguments and fall back to the caller's default, or
 * to null for parcelable and serializable values, when there is no bundle or no key. Putters
 * create and attach a bundle on first use, write one value and return the fragment, so calls can
 * chain, e.g. putIntArgument("a", 1).putStringArgument("b", "x"). findPagerFragment builds a tag
 * from the pager and position and asks the given manager for that fragment.
 */
@file:JvmName("FragmentArgsKt")

package com.ralrevel.kotlin.util

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import java.io.Serializable

/**
 * getString(key) returns null for a missing key or a stored null, and either case yields
 * defaultValue.
 */
fun Fragment.getStringArgument(key: String, defaultValue: String): String {
    val args = arguments
    val value = args?.getString(key)
    return value ?: defaultValue
}

/**
 * The default applies both when no bundle is set and when the key is missing.
 */
fun Fragment.getIntArgument(key: String, defaultValue: Int): Int {
    val args = arguments
    return args?.getInt(key, defaultValue) ?: defaultValue
}

fun Fragment.getBooleanArgument(key: String, defaultValue: Boolean): Boolean {
    val args = arguments
    return args?.getBoolean(key, defaultValue) ?: defaultValue
}

fun Fragment.getFloatArgument(key: String, defaultValue: Float): Float {
    val args = arguments
    return args?.getFloat(key, defaultValue) ?: defaultValue
}

fun Fragment.getDoubleArgument(key: String, defaultValue: Double): Double {
    val args = arguments
    return args?.getDouble(key, defaultValue) ?: defaultValue
}

fun <T : Parcelable> Fragment.getParcelableArgument(key: String): T? {
    return arguments?.getParcelable(key)
}

/**
 * The reified cast throws ClassCastException if the key holds a Serializable of another type; a
 * missing key gives null.
 */
inline fun <reified T : Serializable> Fragment.getSerializableArgument(key: String): T? {
    return arguments?.getSerializable(key) as T?
}

fun Fragment.putStringArgument(key: String, value: String): Fragment {
    // The new bundle is attached before the write, so the value lands in the fragment's own
    // arguments.
    val args = if (arguments == null) Bundle().also { arguments = it } else arguments!!
    args.putString(key, value)
    return this
}

fun Fragment.putIntArgument(key: String, value: Int): Fragment {
    val args = if (arguments == null) Bundle().also { arguments = it } else arguments!!
    args.putInt(key, value)
    return this
}

fun Fragment.putBooleanArgument(key: String, value: Boolean): Fragment {
    val args = if (arguments == null) Bundle().also { arguments = it } else arguments!!
    args.putBoolean(key, value)
    return this

}

fun Fragment.putFloatArgument(key: String, value: Float): Fragment {
    val args = if (arguments == null) Bundle().also { arguments = it } else arguments!!
    args.putFloat(key, value)
    return this
}

fun Fragment.putDoubleArgument(key: String, value: Double): Fragment {
    val args = if (arguments == null) Bundle().also { arguments = it } else arguments!!
    args.putDouble(key, value)
    return this
}

fun Fragment.putParcelableArgument(key: String, value: Parcelable): Fragment {
    val args = if (arguments == null) Bundle().also { arguments = it } else arguments!!
    args.putParcelable(key, value)
    return this
}

fun Fragment.putSerializableArgument(key: String, value: Serializable): Fragment {
    val args = if (arguments == null) Bundle().also { arguments = it } else arguments!!
    args.putSerializable(key, value)
    return this
}

/**
 * Find a [Fragment] by its position in [ViewPager].
 *
 * @receiver ViewPager to search [Fragment] for.
 * @param fragmentManager Manager of [Fragment]s.
 * @param position Position of [Fragment].
 * @param T Type of [Fragment].
 * @return [Fragment] for specified position in ViewPager or null if not found or if ViewPager
 * isn't using [FragmentPagerAdapter].
 */
fun <T : Fragment> ViewPager.findPagerFragment(
    fragmentManager: FragmentManager,
    position: Int = currentItem
): T? {
    // Any other adapter type, or no adapter, gives null.
    if (adapter !is FragmentPagerAdapter) {
        return null
    }
    // For example, pager id 7 and position 2 give android:switcher:7:2.
    val tag = "android:switcher:$id:$position"
    // T is not reified, so the cast only checks for Fragment; null means no fragment has this tag.
    return fragmentManager.findFragmentByTag(tag) as? T
}

package androidx.databinding;

/** Written by hand (the Android Gradle plugin generates it): this app binds no custom adapters. */
public interface DataBindingComponent {
}

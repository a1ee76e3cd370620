// Stands in for androidx.profileinstaller's startup initializer (profileinstaller is not on the
// class path): only the type, for the first commit's ActivityMessage (type 21), which casts to it.
package androidx.profileinstaller;

public class ProfileInstallerInitializer {
}

package notifications

/** Biometrics pushes: the app has no biometrics screen, so a tap opens the launcher. */
class BiometricsManager : ScreenTopicManager()

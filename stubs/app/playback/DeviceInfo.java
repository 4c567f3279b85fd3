// Stand-in for media3's DeviceInfo, the value named by the listener callback
// PlayerListener.onDeviceInfoChanged(DeviceInfo) (device info).
// app.playback.MediaPlayer never fires that callback, so the type carries no members.
package app.playback;

public final class DeviceInfo {
}

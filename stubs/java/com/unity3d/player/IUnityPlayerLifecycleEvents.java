/*
 * Stand-in for the Unity runtime's lifecycle callback interface (Unity as a Library).
 */
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerQuitted();
}

/*
 * Thin static facade whose methods pass straight through to Glide's own singleton, initialisation
 * and teardown calls, adding no behaviour of their own.
 */
package com.mivevo.VideoCropClip.PurePlayerViewX;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

/**
 * Static entry points that forward to {@link Glide}.
 */
public final class GlideApp {
  /**
   * Private so that the class only holds static methods and is never instantiated.
   */
  private GlideApp() {}

  //获取Glide 实例单例
  @NonNull
  public static Glide get(@NonNull Context context) {
    return Glide.get(context);
  }

  @Deprecated
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void init(Glide glide) {
    Glide.init(glide);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void tearDown() {
    // Releases Glide's singleton, so a later get builds a fresh instance.
    Glide.tearDown();
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
    //调用glide 的 init 方法，初始化 Glide
    Glide.init(context, builder);
  }
}

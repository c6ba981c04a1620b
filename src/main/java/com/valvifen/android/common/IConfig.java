package com.valvifen.android.common;

public interface IConfig {
}

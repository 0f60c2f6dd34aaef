package com.albeno.ar.util;

// 该model专门用于无用返回的处理
public class Empty {
}

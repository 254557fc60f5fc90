// Stand-in for Matisse: the Glide image engine choice (the system picker draws its own thumbnails).
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}

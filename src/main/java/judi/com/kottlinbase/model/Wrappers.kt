package judi.com.kottlinbase.model

// Gson holders for the cached JSON lists: each file is {"list": [...]}.

class BgCatWrapper(var list: MutableList<BgCat>)

class BgWrapper(var list: MutableList<Bg>)

class GraColorWrapper(var list: MutableList<GraColor>)

class ImgStickerCatWrapper(var list: MutableList<ImgStickerCat>)

class ImgStickerWrapper(var list: MutableList<ImgSticker>)

class OverlayCatWrapper(var list: MutableList<OverlayCat>)

class OverlayWrapper(var list: MutableList<Overlay>)

class TextFontWrapper(var list: MutableList<TextFont>)

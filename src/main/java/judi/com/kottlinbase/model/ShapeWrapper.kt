package judi.com.kottlinbase.model

// Gson holder for the cached shapes.json: {"list": [...]}.
class ShapeWrapper(var list: MutableList<Shape>)

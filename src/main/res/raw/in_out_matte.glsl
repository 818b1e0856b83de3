// Matte: colour of the second input (the photo), alpha from the red channel of the first (the mask).
varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

void main() {
    lowp vec4 mask = texture2D(inputImageTexture, textureCoordinate);
    lowp vec4 photo = texture2D(inputImageTexture2, textureCoordinate2);
    gl_FragColor = vec4(photo.rgb, mask.r);
}

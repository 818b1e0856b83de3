// Stand-in for the media picker library's MediaBucket: the album a pick came from.
package media

class MediaBucket

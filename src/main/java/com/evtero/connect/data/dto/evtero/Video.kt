/*
 * Each constant holds one fixed download URL for a video asset, exposed through videoUrl.
 */
package com.evtero.connect.data.dto.evtero

enum class Video(val videoUrl: String) {
    VIDEO_MODERATION("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/media%2Fassets%2Fvideo_premoderated.mp4?alt=media&token=DOWNLOAD_TOKEN_PLACEHOLDER"),
    VIDEO_QUEUE("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/media%2Fassets%2Fvideo_queue_waiting.mp4?alt=media&token=DOWNLOAD_TOKEN_PLACEHOLDER")
}

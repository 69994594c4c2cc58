/*
 * Plain data holder for one video: file path, title, size, duration and ID.
 */
package com.talrero.chat.vodie;

public class VideoEntity {
        public String filePath;
        public String title;
        public int size;
        public int duration;
        public int ID;
}

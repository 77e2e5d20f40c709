/*
 * Holds a File plus independent flags that callers set. Nothing here keeps them consistent, so
 * several kind flags, or playing and paused, can all be true at once.
 */
package com.valletix.statussaver.models;

import java.io.File;

/**
 * A file shown in a list, with its kind and its selection and playback state. The kind setters
 * return the model so they can be chained after the constructor.
 */
public class FileModel {
    /**
     * Set only by the constructor; no setter replaces it.
     */
    private File file;
    /**
     * All flags start false, so a new model has no kind, is unselected and is idle until a setter
     * changes it.
     */
    private boolean videoFile = false;
    private boolean imageFile = false;
    private boolean audioFile = false;
    private boolean docFile = false;
    private boolean selected = false;
    private boolean playing = false;
    private boolean paused = false;

    public FileModel(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean isVideoFile() {
        return videoFile;
    }

    public FileModel setVideoFile(boolean videoFile) {
        this.videoFile = videoFile;
        return this;
    }

    public boolean isImageFile() {
        return imageFile;
    }

    public FileModel setImageFile(boolean imageFile) {
        this.imageFile = imageFile;
        return this;
    }

    public boolean isAudioFile() {
        return audioFile;
    }

    public FileModel setAudioFile(boolean audioFile) {
        this.audioFile = audioFile;
        return this;
    }

    public boolean isDocFile() {
        return docFile;
    }

    public FileModel setDocFile(boolean docFile) {
        this.docFile = docFile;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Unlike the kind setters, the selection and playback setters return void and cannot be
     * chained.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Setting playing leaves paused as it was, and the reverse; each flag changes only through its
     * own setter.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}

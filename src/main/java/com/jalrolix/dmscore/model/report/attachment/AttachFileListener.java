package com.jalrolix.dmscore.model.report.attachment;

public interface AttachFileListener {
}

package com.jalrolix.dmscore.model.report.attach;

public interface AttachFileListener {
}

package com.jalrolix.dmscore.model.report.attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public interface AttachFileListener {
}

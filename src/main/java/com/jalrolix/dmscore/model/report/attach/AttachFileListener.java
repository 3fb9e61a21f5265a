package com.jalrolix.dmscore.model.report.attach;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public interface AttachFileListener {
}

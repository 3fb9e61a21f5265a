package com.jalrolix.dmscore.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EquipReportData implements Serializable {
}

/*
 * Holds a training plan row, bound to the training plan table through the BaseEntity constructor.
 */
package com.jalrolix.dmscore.model;

public class TrainingPlan extends BaseEntity {
	private static final long serialVersionUID = 1L;
	
	public long trainingPlanId;
	public long staffId;
	public String fromDate;
	public String toDate;
	public String status;
	public String planName;
	public int planType;
	public int planStatus;
	public String createUser;
	public String createDate;
	
	/**
	 * contructor for class
	 */
	public TrainingPlan() {
		super(TableName.TRAINING_PLAN_TABLE);
	}

}

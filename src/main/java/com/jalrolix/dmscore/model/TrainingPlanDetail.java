/*
 * Plain data holder for one detail row of a training plan, passing
 * TableName.TRAINING_PLAN_DETAIL_TABLE to the BaseEntity constructor; callers read and write its
 * public fields directly, and it has no logic of its own.
 */
package com.jalrolix.dmscore.model;

/**
 * 
 * Ke hoach dao tao chi tiet
 * 
 */
public class TrainingPlanDetail extends BaseEntity {
	private static final long serialVersionUID = 1L;
	public long id;
	public long trainingPlanId;
	public int staffId;
	public String staffCode;
	public int trainingType;
	public long shopId;
	public int trainingLevel;
	public int trainingOrder;
	public int trainingCount;
	public int trainingDuration;
	public int trainingScore;
	public int trainingRank;
	public int trainingFlag;
	public String trainingDate;
	public int status;
	/**
	 * createDate and updateDate are held as long values here, while trainingDate is a String.
	 */
	public long createDate;
	public String createUser;
	public long updateDate;
	public String updateUser;

	public TrainingPlanDetail() {
		super(TableName.TRAINING_PLAN_DETAIL_TABLE);
	}
}

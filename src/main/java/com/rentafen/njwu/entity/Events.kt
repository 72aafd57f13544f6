package com.rentafen.njwu.entity

/** The wage setting was saved. */
class RefreshWageEvent

/** An overtime record was saved, changed or deleted. */
class RefreshOvertimeRecordEvent

/** A rest record was saved, changed or deleted. */
class RefreshRestRecordEvent

/** An hourly-work record was saved, changed or deleted. */
class RefreshHourlyWorkRecordEvent

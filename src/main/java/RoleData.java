/**
 * Holds one role's id, position, direction, stats, equipment and skills.
 */
public final class RoleData {
	short id;

	short xPosition;

	short yPosition;

	byte currentDirect;

	int[] statusData;

	Equip[] equip;

	int[] lvUpAddData;

	Skill[] skill;
}

/*
 * Builds the chest-style menus that let a player browse, filter and edit content tasks held by the
 * plugin's task manager. openTaskList is the entry point: it fetches tasks for the current type,
 * priority and archive filters, sorts them and filters them further, then lays them out 28 per
 * page. Each click either changes a task and reopens the list, or opens openTaskEditor for one
 * task. The editor reopens itself after every change so its icons show the new task state, and its
 * exit button returns to the list page it came from. pickOperator shows server operators as heads
 * and hands the chosen one back through a future, which the editor uses to assign others. Filter
 * choices live in instance fields, so they persist across every reopen made by the same menu
 * object.
 */
package me.Ralvimex.tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import me.Ralvimex.Core;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * One instance serves one player; every click callback captures this object, so a filter field
 * changed by one click is still in effect for the next list that opens.
 */
public class ContentTaskMenu
{
	/**
	 * Type filter for the list; null means no type filter, and the filter button cycles from null
	 * through each type id in order and back to null.
	 */
	public ContentTaskType mTaskType = null;
	/**
	 * Priority filter from 0 to 5, where 0 is shown as no filter; it is passed to the task manager
	 * together with the type and archive settings.
	 */
	private int mPriority = 0;
	/**
	 * When true, the list is queried for archived tasks instead of active ones.
	 */
	private boolean mArchived = false;
	/**
	 * When true, the list keeps only tasks whose volunteers include this player.
	 */
	public boolean mShowOwnTasks = false;
	/**
	 * When true, the list keeps only tasks that report themselves as sprint tasks.
	 */
	private boolean mSprintTasks = false;
	private final Core mPlugin;
	private final Player mPlayer;

	public ContentTaskMenu(Core plugin, Player player)
	{
		mPlugin = plugin;
		mPlayer = player;
	}

	/**
	 * Opens a paged picker of the server's operators, sorted by name, and returns a future that
	 * completes with the head the player clicks. Each page holds up to 28 heads. The page buttons
	 * open a fresh page starting 28 entries further on or back, and that page's result is
	 * forwarded into this future, so a caller only waits on the first future however many pages
	 * the player turns.
	 */
	public CompletableFuture<OfflinePlayer> pickOperator(int startingIndex)
	{
		CompletableFuture<OfflinePlayer> future = new CompletableFuture<>();

		// Copied into a new list so it can be sorted; the sorted order decides which 28 heads fall
		// on each page.
		List<OfflinePlayer> players = new ArrayList<>(Bukkit.getOperators());
		players.sort(Comparator.comparing(OfflinePlayer::getName));

		// One inner row per seven players, capped at four rows. For example, 10 players give 1 +
		// 10/7 = 2 rows, so the page has 18 + 2*9 = 36 slots; the extra 18 slots are the top and
		// bottom border rows.
		int rows = 1 + players.size() / 7;
		if (rows > 4)
			rows = 4;
		MenuPage page = new MenuPage(mPlayer, "Select Player", 18 + rows * 9);

		// True cells get the filler pane: the whole top row, the outer columns of each inner row,
		// and the row just below the inner rows. Rows past that stay null.
		Boolean[][] grid = new Boolean[6][9];
		grid[0] = new Boolean[]{true, true, true, true, true, true, true, true, true};
		for (int i = 1; i < rows + 1; i++)
		{
			grid[i] = new Boolean[]{true, false, false, false, false, false, false, false, true};
		}
		grid[1 + rows] = new Boolean[]{true, true, true, true, true, true, true, true, true};

		ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta fillerMeta = filler.getItemMeta();
		// A display name holding only a color code hides the pane's default name.
		fillerMeta.setDisplayName("" + ChatColor.RED);
		filler.setItemMeta(fillerMeta);
		page.setMenuElementDiagram(new MenuItem(filler), grid);

		List<String> lore = new ArrayList<>();
		int row = 1;
		int index = 0;
		// Places at most 28 heads starting at startingIndex, stopping early at the end of the
		// list.
		for (int i = startingIndex; i < startingIndex + 28 && i < players.size(); i++)
		{
			OfflinePlayer player = players.get(i);
			lore.clear();
			ItemStack item = new ItemStack(Material.PLAYER_HEAD);
			SkullMeta meta = (SkullMeta) item.getItemMeta();

			meta.setOwningPlayer(player);
			meta.setDisplayName(ChatColor.AQUA + player.getName());

			lore.add(ChatColor.GREEN + "Click to assign/deassign this person");
			meta.setLore(lore);

			item.setItemMeta(meta);
			MenuItem menuItem = new MenuItem(item);
			menuItem.setAction(new CodeSnip()
			{
				@Override
				public void run(ClickType type)
				{
					// Completing the future hands the clicked operator to whoever called
					// pickOperator.
					future.complete(player);
				}
			});
			// Slot arithmetic: row 1 with index 0 gives slot 10, the second cell of the second
			// inventory row, just inside the left border. After seven heads the reset below moves
			// placement on to slot 19.
			page.setMenuElement(menuItem, 1 + row * 9 + index);
			index++;

			// Seven entries per row, inside the filler border
			if ((index % 7) == 0)
			{
				row++;
				index = 0;
			}
		}

		// The next arrow appears only when players remain past this page; for example, with 30
		// operators and startingIndex 0, nextIndex 28 is below 30.
		int nextIndex = startingIndex + 28;
		if (nextIndex < players.size())
		{
			ItemStack nextArrow = new ItemStack(Material.ARROW);
			ItemMeta nextMeta = nextArrow.getItemMeta();
			nextMeta.setDisplayName(ChatColor.YELLOW + "Next Page");
			nextArrow.setItemMeta(nextMeta);
			MenuItem nextItem = new MenuItem(nextArrow);
			nextItem.setAction(new CodeSnip()
			{
				@Override
				public void run()
				{
					// The new page's selection is passed through, so the future returned from the
					// first page still completes.
					pickOperator(nextIndex).whenComplete((player, ex) ->
					{
						future.complete(player);
					});
				}
			});
			// Last slot of the bottom border row.
			page.setMenuElement(nextItem, page.inv.getSize() - 1);
		}

		// The previous arrow appears only when a full page of 28 entries lies before this one.
		int prevIndex = startingIndex - 28;
		if (prevIndex >= 0)
		{
			ItemStack nextArrow = new ItemStack(Material.ARROW);
			ItemMeta nextMeta = nextArrow.getItemMeta();
			nextMeta.setDisplayName(ChatColor.YELLOW + "Previous Page");
			nextArrow.setItemMeta(nextMeta);
			MenuItem nextItem = new MenuItem(nextArrow);
			nextItem.setAction(new CodeSnip()
			{
				@Override
				public void run()
				{
					pickOperator(prevIndex).whenComplete((player, ex) ->
					{
						future.complete(player);
					});
				}
			});
			// First slot of the bottom border row.
			page.setMenuElement(nextItem, page.inv.getSize() - 9);
		}

		page.displayMenu();
		return future;
	}

	/**
	 * Opens a fixed 45-slot editor for one task, with controls for location, type, assignment,
	 * done state, bump, priority, archiving and sprint membership. pageIndex is the list offset to
	 * return to on exit; -1 makes exit close the inventory instead. Most actions change the task
	 * and then call this method again, rebuilding the whole page so every icon shows the new
	 * state.
	 */
	public void openTaskEditor(int pageIndex, ContentTask task)
	{
		MenuPage page = new MenuPage(mPlayer, "Task Editor [ID #" + task.mId + "]", 45);

		ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta fillerMeta = filler.getItemMeta();
		fillerMeta.setDisplayName("" + ChatColor.RED);
		filler.setItemMeta(fillerMeta);
		// Five rows: a border around a three-by-seven interior, where the controls sit in slots
		// such as 12, 16, 19 and 23.
		page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][]
				{
						{true, true, true, true, true, true, true, true, true},
						{true, false, false, false, false, false, false, false, true},
						{true, false, false, false, false, false, false, false, true},
						{true, false, false, false, false, false, false, false, true},
						{true, true, true, true, true, true, true, true, true}
				});

		List<String> lore = new ArrayList<>();
		ItemStack descIcon = new ItemStack(Material.OAK_SIGN);
		// The enchantment only adds a glint to mark sprint tasks; the HIDE_ENCHANTS flag set below
		// keeps it out of the tooltip.
		if (task.isSprint())
			descIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		ItemMeta descMeta = descIcon.getItemMeta();
		descMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		descMeta.setDisplayName(("" + ChatColor.YELLOW + ChatColor.BOLD + "Task #" + task.mId));
		OfflinePlayer creator = Bukkit.getOfflinePlayer(task.mCreator);
		lore.add(ChatColor.DARK_GREEN + "Author: " + ChatColor.GREEN + creator.getName());
		if (task.isSprint())
			lore.add(FormattedMessage.getMessage(null, MessageFormat.NOTICE, ChatColor.GREEN + "Sprint Task!"));
		lore.add("");
		// The description is wrapped by Utils.getSplitLore with a width argument of 25 so lore
		// lines stay short.
		for (String desc : Utils.getSplitLore(task.mDescription, 25))
			lore.add(ChatColor.WHITE + desc);
		lore.add("");
		lore.add(ChatColor.GREEN + "Left Click to teleport to the task");
		lore.add(ChatColor.YELLOW + "Right Click to set your current location as");
		lore.add(ChatColor.YELLOW + "the task's new location.");
		descMeta.setLore(lore);
		descIcon.setItemMeta(descMeta);
		MenuItem descItem = new MenuItem(descIcon);
		descItem.setAction(new CodeSnip()
		{
			@Override
			public void run(ClickType type)
			{
				// Shift variants count alongside plain clicks; the inventory closes before the
				// teleport.
				if (type == ClickType.LEFT || type == ClickType.SHIFT_LEFT)
				{
					mPlayer.closeInventory();
					task.teleport(mPlayer);
				}
				else if (type == ClickType.RIGHT || type == ClickType.SHIFT_RIGHT)
				{
					// The new location is stored on the task, then the page is reopened so it is
					// rebuilt at once.
					task.mLocation = mPlayer.getLocation();
					openTaskEditor(pageIndex, task);
					mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
					mPlayer.sendMessage(ChatColor.GREEN + "Set your current location as Task #" + task.mId + "'s Location");
				}
			}
		});
		page.setMenuElement(descItem, 12);

		ContentTaskType type = task.mTaskType;
		lore.clear();
		ItemStack typeIcon = new ItemStack(Material.NAME_TAG);
		ItemMeta typeMeta = typeIcon.getItemMeta();
		typeMeta.setDisplayName(("" + ChatColor.WHITE + ChatColor.BOLD + type.getName()));
		for (String desc : Utils.getSplitLore(type.getDescription(), 25))
			lore.add(ChatColor.GRAY + desc);
		lore.add("");
		lore.add(ChatColor.YELLOW + "Click to alternate Task Types");
		typeMeta.setLore(lore);
		typeIcon.setItemMeta(typeMeta);
		MenuItem typeItem = new MenuItem(typeIcon);
		typeItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				// Moves the task to the type with the next id; what is returned after the last id
				// is up to ContentTaskType.getTaskFromId.
				task.mTaskType = ContentTaskType.getTaskFromId(type.getId() + 1);
				mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
				openTaskEditor(pageIndex, task);
			}
		});
		page.setMenuElement(typeItem, 19);

		lore.clear();
		ItemStack signupIcon = new ItemStack(Material.WRITABLE_BOOK);
		ItemMeta signupMeta = signupIcon.getItemMeta();
		signupMeta.setDisplayName(ChatColor.GREEN + "Assignment List");
		// Lists each volunteer by name, or a placeholder when there are none. The last hint line
		// depends on whether this viewer is already one of them.
		if (task.getVolunteers().isEmpty())
			lore.add(ChatColor.GRAY + " No one is assigned...");
		else
		{
			for (UUID uuid : task.getVolunteers())
			{
				OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
				lore.add(ChatColor.YELLOW + " - " + ChatColor.WHITE + offlinePlayer.getName());
			}
		}
		lore.add("");
		if (task.getVolunteers().contains(mPlayer.getUniqueId()))
			lore.add(ChatColor.RED + "Click to unassign yourself from this task");
		else
			lore.add(ChatColor.GREEN + "Click to assign yourself to this task");
		lore.add(ChatColor.YELLOW + "Right Click to assign others to this task");
		signupMeta.setLore(lore);
		signupIcon.setItemMeta(signupMeta);
		MenuItem signupItem = new MenuItem(signupIcon);
		signupItem.setAction(new CodeSnip()
		{
			@Override
			public void run(ClickType clickType)
			{
				// Left click signs up the viewer. Right click opens the operator picker, signs up
				// whoever is chosen, and then returns to this editor.
				if (clickType.isLeftClick())
				{
					task.signup(mPlayer);
					mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
					openTaskEditor(pageIndex, task);
				}
				else if (clickType.isRightClick())
				{
					// whenComplete runs once the picker's future completes, which can happen
					// several pages later.
					pickOperator(0).whenComplete((player, ex) ->
					{
						task.signup(player);
						openTaskEditor(pageIndex, task);
					});
				}
			}
		});
		page.setMenuElement(signupItem, 23);

		lore.clear();
		// Lime concrete for done tasks, yellow concrete otherwise.
		ItemStack doneIcon = new ItemStack(task.mDone ? Material.LIME_CONCRETE : Material.YELLOW_CONCRETE);
		ItemMeta doneMeta = doneIcon.getItemMeta();
		doneMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		doneMeta.setDisplayName(ChatColor.YELLOW + "Mark/Unmark as Done");
		lore.add(ChatColor.WHITE + "Done: " + ChatColor.AQUA + task.mDone);
		doneMeta.setLore(lore);
		doneIcon.setItemMeta(doneMeta);
		MenuItem doneItem = new MenuItem(doneIcon);
		doneItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				task.toggleDone(mPlayer);
				mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
				openTaskEditor(pageIndex, task);
			}
		});
		page.setMenuElement(doneItem, 29);

		lore.clear();
		ItemStack bumpIcon = new ItemStack(Material.BELL);
		ItemMeta bumpMeta = bumpIcon.getItemMeta();
		bumpMeta.setDisplayName(ChatColor.YELLOW + "Bump Task to top");
		for (String desc : Utils.getSplitLore("Bumps this task to the first task on the list of TODO.", 25))
			lore.add(ChatColor.WHITE + desc);
		bumpMeta.setLore(lore);
		bumpIcon.setItemMeta(bumpMeta);
		MenuItem bumpItem = new MenuItem(bumpIcon);
		bumpItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				// Done tasks are refused with a message, and the page is not reopened.
				if (task.mDone)
				{
					mPlayer.sendMessage(ChatColor.RED + "You cannot bump tasks that are marked as 'done!'");
					return;
				}
				task.bump(mPlayer);
				mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
				openTaskEditor(pageIndex, task);
			}
		});
		page.setMenuElement(bumpItem, 16);

		lore.clear();
		ItemStack prioIcon = new ItemStack(Material.NETHER_STAR);
		ItemMeta prioMeta = prioIcon.getItemMeta();
		prioMeta.setDisplayName(ChatColor.AQUA + "Change Priority");
		StringBuilder stars = new StringBuilder();
		// Five stars, lit up to the task's priority; for example, priority 3 gives three aqua
		// stars followed by two dark gray ones.
		for (int i = 1; i < 6; i++)
		{
			if (i <= task.mPriority)
				stars.append(ChatColor.AQUA + "\u2b50");
			else
				stars.append(ChatColor.DARK_GRAY + "\u2b50");
		}
		lore.add(ChatColor.DARK_AQUA + "Priority Level: " + stars);
		lore.add("");
		lore.add(ChatColor.YELLOW + "Click to change priority levels");
		prioMeta.setLore(lore);
		prioIcon.setItemMeta(prioMeta);
		MenuItem prioItem = new MenuItem(prioIcon);
		prioItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				// Cycles from 1 to 5: at 5 it becomes 6 and wraps to 1, and a task at 0 steps to
				// 1.
				task.mPriority++;
				if (task.mPriority > 5)
					task.mPriority = 1;
				mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
				openTaskEditor(pageIndex, task);
			}
		});
		page.setMenuElement(prioItem, 25);

		lore.clear();
		ItemStack deleteIcon = new ItemStack(Material.BARREL);
		ItemMeta deleteMeta = deleteIcon.getItemMeta();
		deleteMeta.setDisplayName(ChatColor.RED + "Archive Task");
		lore.add(ChatColor.DARK_RED + "This will put it in a separate area.");
		deleteMeta.setLore(lore);
		deleteIcon.setItemMeta(deleteMeta);
		MenuItem deleteItem = new MenuItem(deleteIcon);
		deleteItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				// The archive flag is set before the list reopens, so the refreshed list already
				// reflects it. Any exception here is reported to the player and its stack trace
				// printed.
				try
				{
					task.mArchived = true;
					openTaskList(0);
					mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_BARREL_OPEN, 1, 1.25f);
					mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_HORSE_SADDLE, 1, 1f);
					Bukkit.broadcastMessage(ChatColor.RED + mPlayer.getName() + ChatColor.DARK_RED + " has archived Task #" + task.mId + " (" + task.mDescription + ")");
				}
				catch (Exception e)
				{
					mPlayer.sendMessage(ChatColor.RED + "WARNING: An error occurred attempting to delete this Task. Please report it to an Admin!");
					e.printStackTrace();
				}
			}
		});
		page.setMenuElement(deleteItem, 34);

		// Name and lore are built on each update so they follow the task's sprint state
		MenuItem sprint = new MenuItem(new ItemStack(Material.NETHER_STAR))
		{
			@Override
			public void update()
			{
				List<String> lore = new ArrayList<>();
				mIcon.editMeta(m ->
				{
					if (task.isSprint())
					{
						m.setDisplayName(ChatColor.RED + "Remove from Sprint");
						for (String line : Utils.getSplitLore("Removes this task from the Sprint System.", 25))
							lore.add(ChatColor.GRAY + line);
					}
					else
					{
						m.setDisplayName(ChatColor.AQUA + "Add to Sprint");
						for (String line : Utils.getSplitLore("Adds this task to the Sprint System, making it an eligible Sprint for the current or next Sprint.", 25))
							lore.add(ChatColor.WHITE + line);
					}
					m.setLore(lore);
				});
			}
		};
		sprint.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				task.toggleSprint(mPlayer);
				mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1f, 1.5f);
				mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.75f);
				openTaskEditor(pageIndex, task);
			}
		});
		page.setMenuElement(sprint, 31);


		ItemStack backIcon = new ItemStack(Material.BARRIER);
		ItemMeta backMeta = backIcon.getItemMeta();
		backMeta.setDisplayName(ChatColor.RED + "Exit");
		backIcon.setItemMeta(backMeta);
		MenuItem backItem = new MenuItem(backIcon);
		backItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				// -1 marks an editor opened without a list page to go back to.
				if (pageIndex > -1)
					openTaskList(pageIndex);
				else
					mPlayer.closeInventory();
			}
		});
		// 45 - 5 = 40, the middle slot of the bottom border row.
		page.setMenuElement(backItem, page.inv.getSize() - 5);

		// Called before displayMenu so the sprint button's update override can set its name and
		// lore before the page is shown.
		page.updateElements();
		page.displayMenu();
	}

	/**
	 * Opens one page of the task list, starting at startingIndex in the sorted, filtered list. The
	 * type, priority and archive filters go to the manager query; the own-task and sprint filters
	 * are applied here after sorting. Each task is shown as a stack sized by its volunteer count.
	 * The top border holds toggles for the filters, and each toggle reopens at the first page.
	 */
	public void openTaskList(int startingIndex)
	{
		List<ContentTask> tasks = mPlugin.mContentTaskManager.getTasks(mTaskType, mPriority, mArchived);
		// Newest bump time first, then higher id first; for example, two tasks with equal bump
		// time and ids 4 and 9 list 9 before 4.
		tasks.sort((a, b) ->
		{
			// Long.compare returns only -1, 0 or 1, so the int cast keeps the sign.
			long cmp0 = Long.compare(b.mBumpTime, a.mBumpTime);
			if (cmp0 != 0)
				return (int) cmp0;
			int cmp1 = Integer.compare(b.mId, a.mId);
			if (cmp1 != 0)
				return cmp1;
			return 0;
		});
		// Stream filtering keeps the sorted order.
		if (mShowOwnTasks)
			tasks = tasks.stream().filter(contentTask -> contentTask.getVolunteers().contains(mPlayer.getUniqueId())).collect(Collectors.toList());
		if (mSprintTasks)
			tasks = tasks.stream().filter(contentTask -> contentTask.isSprint()).collect(Collectors.toList());

		// Same sizing as the operator picker, but counted after filtering, so turning on a filter
		// can shrink the page.
		int rows = 1 + tasks.size() / 7;
		if (rows > 4)
			rows = 4;
		MenuPage page = new MenuPage(mPlayer, "Task List", 18 + rows * 9);

		// Same border diagram as the operator picker, sized to the rows computed above.
		Boolean[][] grid = new Boolean[6][9];
		grid[0] = new Boolean[]{true, true, true, true, true, true, true, true, true};
		for (int i = 1; i < rows + 1; i++)
		{
			grid[i] = new Boolean[]{true, false, false, false, false, false, false, false, true};
		}
		grid[1 + rows] = new Boolean[]{true, true, true, true, true, true, true, true, true};

		ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta fillerMeta = filler.getItemMeta();
		fillerMeta.setDisplayName("" + ChatColor.RED);
		filler.setItemMeta(fillerMeta);
		page.setMenuElementDiagram(new MenuItem(filler), grid);

		List<String> lore = new ArrayList<>();
		int row = 1;
		int index = 0;
		for (int i = startingIndex; i < startingIndex + 28 && i < tasks.size(); i++)
		{
			ContentTask task = tasks.get(i);
			lore.clear();
			ItemStack item = new ItemStack(Material.MAP);
			// The stack size shows how many volunteers there are, clamped to at least 1 so an
			// unassigned task still shows a single item.
			int signedUp = task.getVolunteers().size();
			if (signedUp < 1)
				signedUp = 1;
			item.setAmount(signedUp);
			// A map for open unassigned tasks, a writable book once someone volunteers, and a
			// written book when done, whatever the volunteers.
			if (task.mDone)
				item.setType(Material.WRITTEN_BOOK);
			else if (task.getVolunteers().size() > 0)
				item.setType(Material.WRITABLE_BOOK);
			ItemMeta meta = item.getItemMeta();
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

			meta.setDisplayName(("" + ChatColor.YELLOW + ChatColor.BOLD + "Task #" + task.mId));

			OfflinePlayer creator = Bukkit.getOfflinePlayer(task.mCreator);

			// Archived tasks get a heading line here, and a different set of click hints further
			// down.
			if (task.mArchived)
				lore.add(ChatColor.DARK_RED + "This task has been " + ChatColor.RED + "archived!");
			if (task.isSprint())
				lore.add(FormattedMessage.getMessage(null, MessageFormat.NOTICE, ChatColor.GREEN + "Sprint Task!"));
			lore.add(ChatColor.DARK_GREEN + "Author: " + ChatColor.GREEN + creator.getName());
			lore.add(ChatColor.DARK_GREEN + "Type: " + ChatColor.GREEN + task.mTaskType.getName());

			StringBuilder stars = new StringBuilder();
			for (int j = 1; j < 6; j++)
			{
				if (j <= task.mPriority)
					stars.append(ChatColor.AQUA + "\u2b50");
				else
					stars.append(ChatColor.DARK_GRAY + "\u2b50");
			}
			lore.add(ChatColor.DARK_AQUA + "Priority Level: " + stars);
			if (task.mDone)
				lore.add(ChatColor.AQUA + "Finished Task \u2714");
			lore.add("");

			for (String desc : Utils.getSplitLore(task.mDescription, 25))
				lore.add(ChatColor.WHITE + desc);

			lore.add("");
			lore.add(ChatColor.GREEN + "Volunteers:");
			if (task.getVolunteers().isEmpty())
				lore.add(ChatColor.GRAY + " No volunteers...");
			else
			{
				for (UUID uuid : task.getVolunteers())
				{
					OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
					lore.add(ChatColor.YELLOW + " - " + ChatColor.WHITE + offlinePlayer.getName());
				}
			}

			lore.add("");
			if (task.mArchived)
			{
				lore.add(ChatColor.GOLD + "Left Click to un-archive this task");
				lore.add(ChatColor.GOLD + "Right Click to teleport to the task");
			}
			else
			{
				if (task.getVolunteers().contains(mPlayer.getUniqueId()))
					lore.add(ChatColor.RED + "Left Click to unassign yourself from this task");
				else
					lore.add(ChatColor.GREEN + "Left Click to sign up for this task");
				lore.add(ChatColor.YELLOW + "Right Click to teleport to the task");
				lore.add("");
				lore.add(ChatColor.GREEN + "Shift + Left Click to mark this task as done");
				lore.add(ChatColor.GREEN + "Shift + Right Click to view/edit to the task");
			}

			meta.setLore(lore);
			item.setItemMeta(meta);
			MenuItem menuItem = new MenuItem(item);
			menuItem.setAction(new CodeSnip()
			{
				@Override
				public void run(ClickType type)
				{
					// For active tasks, left click signs up and shift-left toggles done; for
					// archived tasks, left click un-archives. For both, right click teleports and
					// shift-right opens the editor. Each change reopens the list at the same
					// offset.
					if (type.isLeftClick())
					{
						if (!task.mArchived)
						{
							if (type.isShiftClick())
							{
								task.toggleDone(mPlayer);
								openTaskList(startingIndex);
							}
							else
							{
								task.signup(mPlayer);
								openTaskList(startingIndex);
							}
						}
						else
						{
							task.mArchived = false;
							Bukkit.broadcastMessage(ChatColor.GREEN + mPlayer.getName() + ChatColor.DARK_GREEN + " has un-archived Task #" + task.mId + " (" + task.mDescription + ")");
							mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_BARREL_OPEN, 1, 1.25f);
							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_HORSE_SADDLE, 1, 1.65f);
							openTaskList(startingIndex);
						}
					}
					else if (type.isRightClick())
					{
						// The editor receives startingIndex so its exit button returns to this
						// page.
						if (type.isShiftClick())
							openTaskEditor(startingIndex, task);
						else
						{
							task.teleport(mPlayer);
							mPlayer.closeInventory();
						}
					}
				}
			});
			page.setMenuElement(menuItem, 1 + row * 9 + index);
			index++;

			// Seven entries per row, inside the filler border
			if ((index % 7) == 0)
			{
				row++;
				index = 0;
			}
		}

		// The next and previous arrows step by the 28 entries a page holds, as in the operator
		// picker.
		int nextIndex = startingIndex + 28;
		if (nextIndex < tasks.size())
		{
			ItemStack nextArrow = new ItemStack(Material.ARROW);
			ItemMeta nextMeta = nextArrow.getItemMeta();
			nextMeta.setDisplayName(ChatColor.YELLOW + "Next Page");
			nextArrow.setItemMeta(nextMeta);
			MenuItem nextItem = new MenuItem(nextArrow);
			nextItem.setAction(new CodeSnip()
			{
				@Override
				public void run()
				{
					openTaskList(nextIndex);
				}
			});
			page.setMenuElement(nextItem, page.inv.getSize() - 1);
		}

		int prevIndex = startingIndex - 28;
		if (prevIndex >= 0)
		{
			ItemStack nextArrow = new ItemStack(Material.ARROW);
			ItemMeta nextMeta = nextArrow.getItemMeta();
			nextMeta.setDisplayName(ChatColor.YELLOW + "Previous Page");
			nextArrow.setItemMeta(nextMeta);
			MenuItem nextItem = new MenuItem(nextArrow);
			nextItem.setAction(new CodeSnip()
			{
				@Override
				public void run()
				{
					openTaskList(prevIndex);
				}
			});
			page.setMenuElement(nextItem, page.inv.getSize() - 9);
		}

		lore.clear();
		ItemStack filterIcon = new ItemStack(Material.NAME_TAG);
		ItemMeta filterMeta = filterIcon.getItemMeta();
		filterMeta.setDisplayName(ChatColor.GREEN + "Task Filter");
		if (mTaskType == null)
			lore.add(ChatColor.YELLOW + "Type Filter: " + ChatColor.GRAY + "None...");
		else
			lore.add(ChatColor.YELLOW + "Type Filter: " + ChatColor.WHITE + (mTaskType.getName()));
		lore.add("");
		lore.add(ChatColor.GREEN + "Click to change the filter");
		filterMeta.setLore(lore);
		filterIcon.setItemMeta(filterMeta);
		MenuItem filterItem = new MenuItem(filterIcon);
		filterItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				// Cycles null, type 0, type 1 and so on up to the last ContentTaskType value, then
				// back to null. The list reopens at offset 0 because the old offset may exceed the
				// new result count.
				if (mTaskType == null)
					mTaskType = ContentTaskType.getTaskFromId(0);
				else if (mTaskType.getId() + 1 < ContentTaskType.values().length)
					mTaskType = ContentTaskType.getTaskFromId(mTaskType.getId() + 1);
				else
					mTaskType = null;
				openTaskList(0);
				mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
			}
		});
		page.setMenuElement(filterItem, 6);

		lore.clear();
		ItemStack prioIcon = new ItemStack(Material.NETHER_STAR);
		ItemMeta prioMeta = prioIcon.getItemMeta();
		prioMeta.setDisplayName(ChatColor.GREEN + "Priority Filter");
		// A priority filter of 0 is shown as None; otherwise stars are lit up to the filter level.
		if (mPriority == 0)
			lore.add(ChatColor.YELLOW + "Priority Filter: " + ChatColor.GRAY + "None...");
		else
		{
			String stars = "";
			for (int j = 1; j < 6; j++)
			{
				if (j <= mPriority)
					stars += ChatColor.AQUA + "\u2b50";
				else
					stars += ChatColor.DARK_GRAY + "\u2b50";
			}
			lore.add(ChatColor.YELLOW + "Priority Filter: " + stars);
		}
		lore.add("");
		lore.add(ChatColor.GREEN + "Click to change the Priority Level");
		prioMeta.setLore(lore);
		prioIcon.setItemMeta(prioMeta);
		MenuItem prioItem = new MenuItem(prioIcon);
		prioItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				// Cycles 0 to 5 and back to 0, reopening at the first page.
				if (mPriority >= 5)
					mPriority = 0;
				else
					mPriority++;
				openTaskList(0);
				mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
			}
		});
		page.setMenuElement(prioItem, 7);

		lore.clear();
		ItemStack archIcon = new ItemStack(Material.BARREL);
		ItemMeta archMeta = prioIcon.getItemMeta();
		archMeta.setDisplayName(ChatColor.RED + "View Archived Tasks");
		lore.add(ChatColor.YELLOW + "Viewing: " + ChatColor.GOLD + mArchived);
		lore.add("");
		lore.add(ChatColor.GREEN + "Click to view Archived tasks");
		archMeta.setLore(lore);
		archIcon.setItemMeta(archMeta);
		MenuItem archItem = new MenuItem(archIcon);
		archItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				// The new value is captured to choose which pair of sounds plays after the list
				// reopens: opening sounds when switching to archived tasks, closing sounds when
				// switching back.
				boolean newArchived = !mArchived;
				mArchived = !mArchived;
				openTaskList(0);
				mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
				if (newArchived)
				{
					mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_HORSE_SADDLE, 1, 1f);
					mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_BARREL_OPEN, 1, 1.25f);
				}
				else
				{
					mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_BARREL_CLOSE, 1, 1.25f);
					mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_HORSE_SADDLE, 1, 1.65f);
				}
			}
		});
		page.setMenuElement(archItem, 5);

		lore.clear();
		ItemStack ownIcon = new ItemStack(Material.PLAYER_HEAD);
		SkullMeta ownMeta = (SkullMeta) ownIcon.getItemMeta();
		ownMeta.setOwningPlayer(mPlayer);
		ownMeta.setDisplayName(ChatColor.AQUA + "View Your Tasks");
		lore.add(ChatColor.YELLOW + "Viewing: " + ChatColor.GOLD + mShowOwnTasks);
		lore.add("");
		lore.add(ChatColor.GREEN + "Click to view the tasks you signed up for");
		ownMeta.setLore(lore);
		ownIcon.setItemMeta(ownMeta);
		MenuItem ownItem = new MenuItem(ownIcon);
		ownItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				// Same toggle pattern as the archive button, applied to the own-tasks filter.
				boolean newArchived = !mShowOwnTasks;
				mShowOwnTasks = !mShowOwnTasks;
				openTaskList(0);
				mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
				if (newArchived)
				{
					mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_HORSE_SADDLE, 1, 1f);
					mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_BARREL_OPEN, 1, 1.25f);
				}
				else
				{
					mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_BARREL_CLOSE, 1, 1.25f);
					mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_HORSE_SADDLE, 1, 1.65f);
				}
			}
		});
		page.setMenuElement(ownItem, 4);

		lore.clear();
		ItemStack sprintIcon = new ItemStack(Material.SKULL_BANNER_PATTERN);
		ItemMeta sprintMeta = sprintIcon.getItemMeta();
		sprintMeta.setDisplayName(ChatColor.AQUA + "View Sprint Tasks");
		lore.add(ChatColor.YELLOW + "Viewing: " + ChatColor.GOLD + mSprintTasks);
		lore.add("");
		lore.add(ChatColor.GREEN + "Click to view the current Sprint Tasks");
		sprintMeta.setLore(lore);
		sprintIcon.setItemMeta(sprintMeta);
		MenuItem sprintItem = new MenuItem(sprintIcon);
		sprintItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				// Toggles the sprint filter; the firework sound's pitch tells on (1.5) from off
				// (0.75).
				boolean newSprint = !mSprintTasks;
				mSprintTasks = !mSprintTasks;
				openTaskList(0);
				mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
				if (newSprint)
				{
					mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1f, 1.5f);
					mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_HORSE_SADDLE, 1, 1.25f);
				}
				else
				{
					mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1f, 0.75f);
					mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_HORSE_SADDLE, 1, 1.65f);
				}
			}
		});
		page.setMenuElement(sprintItem, 3);

		// The filter toggles fill slots 3 to 7 of the top border row; the page is shown once every
		// slot has been set.
		page.displayMenu();

	}
}

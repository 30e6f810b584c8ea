/*
 * Defines eleven quest marker kinds, and each pairs a fixed priority with an item that gives the
 * marker its look. Two are plain blocks. The other nine are player heads, built once while the
 * enum class initializes, by merging an SNBT skull description into a fresh head through the NBT
 * API. Callers read a marker's item through getHead, which hands out a copy, and choose between
 * two markers with compare, which keeps the one with the larger priority. Priorities run from 1 to
 * 11 with no repeats, so compare only sees a tie when both arguments are the same constant.
 */
package me.Ralvimex.mobs.npcs;

import de.tr7zw.nbtapi.NBTContainer;
import de.tr7zw.nbtapi.NBTItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * A small enum to hold a utility method and constants for handling quest marker heads.
 */
public enum QuestMarker {
    /**
     * Legacy markers are plain blocks with no NBT merged in. ACCEPT_LEGACY holds 11, the top
     * priority, so it wins compare against every other marker.
     */
    ACCEPT_LEGACY(11, new ItemStack(Material.GOLD_BLOCK)),
    /**
     * TURNIN_LEGACY's 4 sits above the other three turn-in markers (1 to 3) but below every
     * continue marker (5 to 7) and every accept marker (8 to 11).
     */
    TURNIN_LEGACY(4, new ItemStack(Material.DIAMOND_BLOCK)),

    /**
     * Priorities follow a pattern: accept markers hold 8 to 11, continue markers 5 to 7 and
     * turn-in markers 1 to 4. Within each group main ranks lowest, then unlock, then side, with
     * legacy on top where it exists. The SNBT string sets a SkullOwner compound with an Id int
     * array and a textures property carrying a Value and a Signature. It also sets a display name
     * and lore written as escaped JSON text.
     */
    MAIN_ACCEPT(8, constructHead("{SkullOwner:{Id:[I;-1286173463,-1826996025,-1248339637,833101735],Properties:{textures:[{Value:\"ewogICJ0aW1lc3RhbXAiIDogMTYzNjgzNDM3Mzk4OSwKICAicHJvZmlsZUlkIiA6ICJkMWY2OTc0YzE2ZmI0ZjdhYjI1NjU4NzExNjM3M2U2NSIsCiAgInByb2ZpbGVOYW1lIiA6ICJGaW9saWVzdGEiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjYxMWQxMmI1YWNmYTY1ODI5OGQ1MjFkYzhmN2YyMDE0NTFjZmQ1MGVlM2QwZjc2Y2JjNWZiY2JlYWNlMWU0MiIsCiAgICAgICJtZXRhZGF0YSIgOiB7CiAgICAgICAgIm1vZGVsIiA6ICJzbGltIgogICAgICB9CiAgICB9CiAgfQp9\",Signature:\"DBJw/6NdplYNDe9VMaBolASNYUyVNeJUotqkBTvaTy34Lh0yp5ZW3BEbhvnK+kXWGnM5uex0zKdMN4EEwZjmIjzGdZgaGslrjx9+dvvjCe4Q2UKjIN4IRzwPQBvU3fpcgQDjJcHJjSJh/lAuioWH2Orc5opSVh6YN+cqdNmfUHxjBZfuSr7XIgvRgkuW4HqxMCPRwtunePerjEju+zaXym+/toxSCrBS/vUBvBcuy8Cqhe3913Erh5w5kVa0WL+iuo82V7fVricvuNE2ECoayS6IXg1oJTTdh6NqGWpUS2JlQImXOQkbyLk+q8iopMg8621ywz1Mu37BJR1kHwlrXx/7bDcJhAOubPoua6yqjn5Co279vkxsj3QHL5LtKj2A5bpZEZ58T1HkgJ16Pz6Rpm02FlRYLn2h3CLj5nx70OIrxJI8Q4n2kQDj8wEXxOty7/UY00gMH4roH72aXqI/eCXICjG8EzroRBtNiTK7Vs42zGDvqNayeuMSl4GcSHrMjTh16Lu/GWOrA81vUh70qbOE4yH3LLSDG2JEw4iiLkVaULGqxYNvpxjdS2t+y1lscfVHLCm8sVBPyRkgMK8NPYmU3+Mh2dhhWgfI0sAnIo5cSuhXK1aXqxNKXYov0ifQ75YqzYbGsdPtvY6Xn7ARDqpO2JdUhvmsqhGBZbv9TLk=\"}]}},display:{Name:\"{\\\"text\\\":\\\"3019a90b\\\"}\",Lore:[\"{\\\"text\\\":\\\"Skin 3019a90b\\\"}\",\"{\\\"text\\\":\\\"generated on Nov 13, 2021 3:12:54 PM\\\"}\",\"{\\\"text\\\":\\\"via MineSkin.org\\\"}\",\"{\\\"text\\\":\\\"https://minesk.in/3019a90b1de0495aa23f2711b06e2ff0\\\"}\"]}}")),
    /**
     * MAIN_CONTINUE at 5 is the lowest continue priority, so UNLOCK_CONTINUE, SIDE_CONTINUE and
     * every accept marker outrank it.
     */
    MAIN_CONTINUE(5, constructHead("{SkullOwner:{Id:[I;-1414655537,1782793345,-1331431307,-625630159],Properties:{textures:[{Value:\"ewogICJ0aW1lc3RhbXAiIDogMTYzNjgzNDM0NDY3NSwKICAicHJvZmlsZUlkIiA6ICJiN2ZkYmU2N2NkMDA0NjgzYjlmYTllM2UxNzczODI1NCIsCiAgInByb2ZpbGVOYW1lIiA6ICJDVUNGTDE0IiwKICAic2lnbmF0dXJlUmVxdWlyZWQiIDogdHJ1ZSwKICAidGV4dHVyZXMiIDogewogICAgIlNLSU4iIDogewogICAgICAidXJsIiA6ICJodHRwOi8vdGV4dHVyZXMubWluZWNyYWZ0Lm5ldC90ZXh0dXJlLzMxMzdhOWQxOWYzNDEyYWE5ZTJjNjNlNjE4ZDgwY2ExMWIxYTBmYmI1ZjIyNTgzOTZmYmE0MmE1NWNlY2MwMzciLAogICAgICAibWV0YWRhdGEiIDogewogICAgICAgICJtb2RlbCIgOiAic2xpbSIKICAgICAgfQogICAgfQogIH0KfQ==\",Signature:\"pFpf4aQ2xt40QdPxLK3QhX8oJLmXRdN5z6rEwwzX1G+wY7YuPh1BpZQfOb/oejptfHTWb6wSb6IoRVvu4mrbRCoN+97haqNphxGAX6tYeSRi4QOKS9fHUFRu3h+WGUzR2kiEywDaB33xcBdXVde/oTptg2Z5EzwMfG9wDgSMDRCwuSmf7aZmGVZgRU1pRpL8iAxIHncosatENW4uVThxKy4NsOoSE6mMgxyYGWJ7fA3+TyWmgC5l0Up62wbUWJJXc9+dBObxI+/afNXVi9DK03FjGIZ/OpgNXjUNWnvEoFyWyDt0s1MVzBxj5Re0KYBw0BcvfbNp4qj7RLYTZQtTHPvuNH1Qb2M3weRlhB1vXk8xkZsJ+/GEgfL8EkeUfXeHL2weNvmZDlpg/0QRbT32MlF1PwmzimxeAU0cbwYCUZXXFp+YOg2fiAUxrZT1KUT5nHgQE/D3CUw+geJ+NRc5z7dNQBMt2eRlwgNh6qm/3Qc17x1aWD5zCJbEeTJYq0Q6iC9E+LsMeQMjYJddgBRZgTy3Fve97asFuC8vwOnmtjrj5VqZolb1WnqKFuV2C1JN/ceZd4j+DsgKbtlTIoa+PzmQNgkVTLCrocozTcbgSpSs75ffLalScocC/MuYpOSwv5nQQPac9StZ4taNUMQAcUk+1BSuvVvqPtY4zmSKlJc=\"}]}},display:{Name:\"{\\\"text\\\":\\\"afa112f0\\\"}\",Lore:[\"{\\\"text\\\":\\\"Skin afa112f0\\\"}\",\"{\\\"text\\\":\\\"generated on Nov 13, 2021 3:12:25 PM\\\"}\",\"{\\\"text\\\":\\\"via MineSkin.org\\\"}\",\"{\\\"text\\\":\\\"https://minesk.in/afa112f0fa204641a0628d7b3275b6c9\\\"}\"]}}")),
    /**
     * MAIN_TURNIN holds 1, the lowest priority of all, so compare returns the other marker
     * whenever this one is paired with a different constant.
     */
    MAIN_TURNIN(1, constructHead("{SkullOwner:{Id:[I;675735361,-19773729,-1733373215,215026251],Properties:{textures:[{Value:\"ewogICJ0aW1lc3RhbXAiIDogMTYzNjgzMzc5MjQwNywKICAicHJvZmlsZUlkIiA6ICJmNmEwYzA0ZTIwOWM0MzU0ODI5OGYxYTk0YjdlNzhhZiIsCiAgInByb2ZpbGVOYW1lIiA6ICJLb1RUSmwzVEthIiwKICAic2lnbmF0dXJlUmVxdWlyZWQiIDogdHJ1ZSwKICAidGV4dHVyZXMiIDogewogICAgIlNLSU4iIDogewogICAgICAidXJsIiA6ICJodHRwOi8vdGV4dHVyZXMubWluZWNyYWZ0Lm5ldC90ZXh0dXJlL2JiY2YwZDYxNDVmODA0MDA1ZmM5NzY5NGY2ZjM0NzBkMDNjZTJkN2NlNmFjYWUyZDZiYzA4N2JlYTQ1MjViNzUiLAogICAgICAibWV0YWRhdGEiIDogewogICAgICAgICJtb2RlbCIgOiAic2xpbSIKICAgICAgfQogICAgfQogIH0KfQ==\",Signature:\"STIXM796JsMqcHjAOQtxYHRU6X+sID/lqQkfgRuTdHNHP2WwDqwHwSKvEfCn14ZlVuoYr9tLy0/zdvu6V2vv+kzoUfBZrJU3777+y6pqkwRZ7bnaPsiKU/Y+YuQyDdMAEhjdz5tfeV8H0mta9sPr0uIZwqr8JFFZyNRYVXGapCBWzukqRwnMYXWLT1JimmhMX28ivv5RGoFSDCQQpAUPQ96P58FIAopMG9WqYQAIeloSga77z1xZKIXf/lRbezqATPCqEF6XhUcQG/O00CvvF81qYiclU2dnLjhjT3ITyJU9HqIA7JDo+p899TQUmZnCWBChGfFWHbIb9ElVLyd5qu7MxvEjKcwAu7DgiXvrOtUOxxSt1HKmi+HVAQgQfMzmRnDou/R/wsSRbmSckU+dRzuOT2za+K+lznleYtmxb69Tca6SYPrh8h2Zh+0s8wsZpKhiqT8MQ44VXEW0/jKSCW7vPka13pd7xVaapTZeh1ntuVJcIU9vag0gP+IWh+WXtP3aK25Khp3nSYoqqH9RmXGHnhbV+BWsZStQcWBXENQ75Qh/RluOgXDM9XI2xovN+Sh8ctHXa+ae7H43m3PegqPDY1GnqcdGE/F81saosZb4nHAvolXMkhzNty2YgemeHUHbIbQtsu1GfNpWLFA/91a88OSwMmL2chCFCaD7L3E=\"}]}},display:{Name:\"{\\\"text\\\":\\\"a0eea5b9\\\"}\",Lore:[\"{\\\"text\\\":\\\"Skin a0eea5b9\\\"}\",\"{\\\"text\\\":\\\"generated on Nov 13, 2021 3:03:13 PM\\\"}\",\"{\\\"text\\\":\\\"via MineSkin.org\\\"}\",\"{\\\"text\\\":\\\"https://minesk.in/a0eea5b930324b03a1da6ad2d2af4798\\\"}\"]}}")),

    /**
     * UNLOCK_ACCEPT at 9 ranks above MAIN_ACCEPT (8) and below SIDE_ACCEPT (10) and ACCEPT_LEGACY
     * (11).
     */
    UNLOCK_ACCEPT(9, constructHead("{SkullOwner:{Id:[I;1999484027,-1312341815,-1820197432,-1369480875],Properties:{textures:[{Value:\"ewogICJ0aW1lc3RhbXAiIDogMTYzNjgzNDQwMDk5NywKICAicHJvZmlsZUlkIiA6ICI5YjVhNjFkMDA0ZTM0Mzk5YTIzOTVlNTVkMTc5MDk4OSIsCiAgInByb2ZpbGVOYW1lIiA6ICJfcnVpbnNfSmpvc2UiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZmVkZTUyNGIxNGNjZmU5OWE3ZGU4OTIzMDVjMmZjNjk2ZTMxZGNmYjZiNzI2MzNkY2FmNTcyZTM0M2Q5YzNlMCIsCiAgICAgICJtZXRhZGF0YSIgOiB7CiAgICAgICAgIm1vZGVsIiA6ICJzbGltIgogICAgICB9CiAgICB9CiAgfQp9\",Signature:\"yVe/mzh7H04K8XI/zMxDvMY9p6Q1mgdkIRYNwhHI10d1500+7gQR9rzVP5qnqjGhaEps8GyrHv0gk/AOGjaeyO+40+j9TgaRyqWuAeIuagTD+7aZSrL83NYaht33pBdcu7mTRRDsFESNS115rK8uxXLztL4tffgswI7te36rLk1T6Cjw1SzMiG7rYIicpIV2vDlXSZEW9+SPkZj1UnX2peD4rivnmKevdBC7YZavDAiVden/BzZ0I0zFGqi9RDLd+SC23uNuwBVm90HOmLJ5vZH1Wh++CBRBY4wmwywprG5muvPjLJxXUeOXsF9z1cQXdUavRF9cjsahQ9TNjxjPTFLlvRfXjY9J5CmFcZk9jnAnoqvOIqeLGcuXZnODeN/SUnQPoZ2hEfGFB5GL04y4SSqjXRU6jlw5+pm/2ENABSFKpG1dKPfFqglgkoqe4uG0Neprf/mf0dr1CopWs/IhMPAsoNKYwu5CvF5M7GzcVu7PXMYUQ5/yeN8ma8fp5NcLF8n0iqxU50FZhot7OoynKK7t9U1ixvJwk62KhwEmKMkFq6medk0nzzX/IC/RQ0XPdSl85JMArn/Hko618TQipaGO5stN0DMJsfwDrsOI8JzhS5TzyxDn5Ip9EbgMcyBMBmlYxyXagX2qmnzagh1LySSNdTZkVeSDSmbSdL6xOuk=\"}]}},display:{Name:\"{\\\"text\\\":\\\"9a09a536\\\"}\",Lore:[\"{\\\"text\\\":\\\"Skin 9a09a536\\\"}\",\"{\\\"text\\\":\\\"generated on Nov 13, 2021 3:13:21 PM\\\"}\",\"{\\\"text\\\":\\\"via MineSkin.org\\\"}\",\"{\\\"text\\\":\\\"https://minesk.in/9a09a536026e4052af18417b19e6b18b\\\"}\"]}}")),
    /**
     * UNLOCK_CONTINUE at 6 beats MAIN_CONTINUE and every turn-in marker, but loses to
     * SIDE_CONTINUE and all accept markers.
     */
    UNLOCK_CONTINUE(6, constructHead("{SkullOwner:{Id:[I;-800271098,1563184820,-1381664661,1019793462],Properties:{textures:[{Value:\"ewogICJ0aW1lc3RhbXAiIDogMTYzNjgzNDQ4NTQzOSwKICAicHJvZmlsZUlkIiA6ICI3MzgyZGRmYmU0ODU0NTVjODI1ZjkwMGY4OGZkMzJmOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJJb3lhbCIsCiAgInNpZ25hdHVyZVJlcXVpcmVkIiA6IHRydWUsCiAgInRleHR1cmVzIiA6IHsKICAgICJTS0lOIiA6IHsKICAgICAgInVybCIgOiAiaHR0cDovL3RleHR1cmVzLm1pbmVjcmFmdC5uZXQvdGV4dHVyZS82NTA1NjhmOWRlZGUwN2I2MWNmZGQ0ZDFlNzUyYjFhZDdjYjJkODUyNzBlN2MwYWM1MDA2MDZlZDliNmMwMTYwIiwKICAgICAgIm1ldGFkYXRhIiA6IHsKICAgICAgICAibW9kZWwiIDogInNsaW0iCiAgICAgIH0KICAgIH0KICB9Cn0=\",Signature:\"IirZEx/+rGxG70ndO7PF5FpqjGdkABWADqSFck36QRWHCsSxVlRbBZH+lJQBnJGxA020lhbFvngA40WDkyCziRjuklkwZ03WW9D3CEZUxcEFQ5TXo31pCd58O0eyHB+xfKH+eqsXiyasuXtQXdcqNCi4l5iMPoiSlEuzV5j8IfXqBLdJV8t1FtSwhskX56z5Yz7e1djEle6Jvb1jXt2zGQdjkN9AXcmb3z77X3Zl6n40k8X+0dAoTpCxGdAJQzNtHi2ZnLpMumzHUqPjRkx6fcJdTKPzj4VSic/ZgjuJOtAtg31/pd3afQ/Gin9g7BR5Pa2BMBca1XUmC2o40F5uIj7atB/44IzzYR2oD81Xx/bYz+f7eYCh0LbV2ETZ9dGZ0jfKAn50GvYc0X0w0bS9RLBXjLdhqoUB9+Qai3eNz1IJqsnyYnpU41Tge0RlOZ49ZortZD+jGnol7RTzyw6cg3bMYljlZwVeQxbzMeXF1EYovcwp4ntSnFV7/6VN/TQwxuOJptgVp8s9HL3DDCe3PX3IVvR88zXUNSW2/stCuHQQGSA2Npy6ODGB0InXzHZ2WPN34gdC/ADhFKDEdfynBIPK8aOXp+TtASeLMzkry/ePMwrAgzwdMUpxNRFVziTJrMnsAHSWutGTG3DInsbKM+lGwLbLBBqMdnEcowBEx5k=\"}]}},display:{Name:\"{\\\"text\\\":\\\"4db72fa2\\\"}\",Lore:[\"{\\\"text\\\":\\\"Skin 4db72fa2\\\"}\",\"{\\\"text\\\":\\\"generated on Nov 13, 2021 3:14:46 PM\\\"}\",\"{\\\"text\\\":\\\"via MineSkin.org\\\"}\",\"{\\\"text\\\":\\\"https://minesk.in/4db72fa2e3ab410aba5c655cfb1af414\\\"}\"]}}")),
    /**
     * UNLOCK_TURNIN at 2 outranks only MAIN_TURNIN.
     */
    UNLOCK_TURNIN(2, constructHead("{SkullOwner:{Id:[I;-1709346013,19809982,-1092737657,1286961943],Properties:{textures:[{Value:\"ewogICJ0aW1lc3RhbXAiIDogMTYzNjgzNDQ0MDM3NCwKICAicHJvZmlsZUlkIiA6ICI0ZTMwZjUwZTdiYWU0M2YzYWZkMmE3NDUyY2ViZTI5YyIsCiAgInByb2ZpbGVOYW1lIiA6ICJfdG9tYXRvel8iLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmY4YzYzODUzMDRkYTE2MzRjYTRjYTBiMWJjZGQ0ZTVlNTRhZTM1MTcwZTM1MGUwZjQxY2M5NTJkNzg2M2UyZSIsCiAgICAgICJtZXRhZGF0YSIgOiB7CiAgICAgICAgIm1vZGVsIiA6ICJzbGltIgogICAgICB9CiAgICB9CiAgfQp9\",Signature:\"Ob/9ghlY7zfY5M74MZnWN/llO4r8N04OLf7EHefcibaAH7gCMFQQs8JecEFpk3JGvcc268G/boZULknG6cjbPichyGGMKfnTuC21nG0jencCawz036l7JhXO+aab8D5v9iZXdP9SBwr3sldvR9+YybJHbLuC/x0jnUqD0pYUQBRUqnzAfhmGPop829OayXa9fMt+3AuHL4E76ZtaUsYASxpRZCVBbW6Ihlw4rLy06OduJW+H5Qqgk6Ij1MiuxtZtc/6oxvbYfCfQqjC+WvzC/kWoc7RzD12XXC14OuB1j6YUw0xvbwrtWK4o4EjDH0i+IvL7sZRd5dvMky2AMasoUg/eXZGDoPRhBkZfgqb0oHgt9il6G9zVx14d7WkNJm/hX2VGmBuyXdM4B6wgkncfytO1onDMevwbm3t9zZ7sbsbLxbpD1CjqHmkEqZUiz6sAM+TBneXtp5sgPRi7G6vfpBbvxU3eQw9S/netjy2O3RCA7pF10xZN/CL2QiADupbMLNnefZpXs6uPWnM3XyBCK5+9eI6vy8eJVFCx3SzVxbDxdbq89/R80dzoZ4EgXUNMzxGC3r2AR+UuS2Lv12AwTmSh2mlmd6V3TcDOoUcoVMACTYcczFiMiv4mc/jqx8p7l5CkPvwjFgOfufUtDyyEgQlBIAzCIxnVULsDhDZFIi4=\"}]}},display:{Name:\"{\\\"text\\\":\\\"b3438eb3\\\"}\",Lore:[\"{\\\"text\\\":\\\"Skin b3438eb3\\\"}\",\"{\\\"text\\\":\\\"generated on Nov 13, 2021 3:14:01 PM\\\"}\",\"{\\\"text\\\":\\\"via MineSkin.org\\\"}\",\"{\\\"text\\\":\\\"https://minesk.in/b3438eb3fa324d88a0863cb18a50a15f\\\"}\"]}}")),

    /**
     * SIDE_ACCEPT at 10 is second only to ACCEPT_LEGACY.
     */
    SIDE_ACCEPT(10, constructHead("{SkullOwner:{Id:[I;285748170,396381094,-1540835726,-1824497047],Properties:{textures:[{Value:\"ewogICJ0aW1lc3RhbXAiIDogMTYzNjgzNDU5NTc1MiwKICAicHJvZmlsZUlkIiA6ICJmYzUwMjkzYTVkMGI0NzViYWYwNDJhNzIwMWJhMzBkMiIsCiAgInByb2ZpbGVOYW1lIiA6ICJDVUNGTDE3IiwKICAic2lnbmF0dXJlUmVxdWlyZWQiIDogdHJ1ZSwKICAidGV4dHVyZXMiIDogewogICAgIlNLSU4iIDogewogICAgICAidXJsIiA6ICJodHRwOi8vdGV4dHVyZXMubWluZWNyYWZ0Lm5ldC90ZXh0dXJlLzQ0ZjA5Mjk0YTk3ZGVjZWM0YjM3YzVjN2RjZDEzOWIyMjRlMjFjNWZiOWJhZWIzOGU3ZWJhOTU5YjNlYjhmNTQiLAogICAgICAibWV0YWRhdGEiIDogewogICAgICAgICJtb2RlbCIgOiAic2xpbSIKICAgICAgfQogICAgfQogIH0KfQ==\",Signature:\"RmR1SF7TqNtqtfGiRfEjiPu8A2t4i6I4k4mE1Om9MmuwLc5anVQyg8dBGyr2wN3NiIqtCX6xl9AHWD2I+8z2qu9EwGcR7i4/jY28xocxe0iSKXS5MD+mB5zYlDI8xQ0ALWoGtHAlgn+FGo9OK+/9iZ1mzANEFvPgvUBmLbU0t2gGlke8kmOuLs1bFJ4nW8XIrWs2n19tCz+pV8Z8fLaXnRi+I2b7du6HKLRrtLSveZj0x4xmDyeSNgWD/EUwOSKB4cA2kYxY24qBH+EQzt7mWQALHdHIgAX5fSJHCYHmyHe0A0y0vP6Z93L5nwYA4Y9dBzSCFJ3z+mQ31AnH8t0R1cpewUi/M+QgWiOYDnKyjPhrHlQ8nwkTrBFvR68UsWJVbYlYQ40gfDNPGh+qvLx/q6Sa+d6K3ymf+wnyKzLb2XxHJMtpUBI+Dzw/X6LwsCxt4Pi457fnoc0RFRaEbeH7eos3fmYzPfGURz8IvH4oVARXjsPkNe7sNFYWh5x0ICMnSsNexv0dCMDVyCda9OwFy3fWl2D+/SI4gtiY3zhJKfOvoStnIcJMiDx5RnGFEhtLzZToz5dBbCekNDOks3Mma8UfeZPjpe2AK4GNfHIH7SKr9w0btnMsGNnmfSuhyA2hAGS9WUnCw9tRzUHRvvlYCbGgGc5e15PUDV9FgZoam6A=\"}]}},display:{Name:\"{\\\"text\\\":\\\"04c00469\\\"}\",Lore:[\"{\\\"text\\\":\\\"Skin 04c00469\\\"}\",\"{\\\"text\\\":\\\"generated on Nov 13, 2021 3:16:36 PM\\\"}\",\"{\\\"text\\\":\\\"via MineSkin.org\\\"}\",\"{\\\"text\\\":\\\"https://minesk.in/04c00469ded64116bc226ec5230fe627\\\"}\"]}}")),
    /**
     * SIDE_CONTINUE at 7 is the highest continue priority, yet any accept marker still beats it.
     */
    SIDE_CONTINUE(7, constructHead("{SkullOwner:{Id:[I;563739469,1232096959,-1087910544,-1629048411],Properties:{textures:[{Value:\"ewogICJ0aW1lc3RhbXAiIDogMTYzNjgzNDUxMDMzNCwKICAicHJvZmlsZUlkIiA6ICIzYTNmNzhkZmExZjQ0OTllYjE5NjlmYzlkOTEwZGYwYyIsCiAgInByb2ZpbGVOYW1lIiA6ICJOb19jcmVyYXIiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjU4ZTA4ZGZiMmZmN2Q3OWQzYWY1YTdjZmFiZWFjY2I4YWFjN2I3NWU1ODM1MDBmZTY5ZTQ4MzgzZDhhMzlkZCIsCiAgICAgICJtZXRhZGF0YSIgOiB7CiAgICAgICAgIm1vZGVsIiA6ICJzbGltIgogICAgICB9CiAgICB9CiAgfQp9\",Signature:\"BsC3tF+oxHT99qj3JFDI1O5I7KIETGtPRgV5pvN9hdYO6PTidGNEhXd0qDp9IUCPEU+jh+wlc2AUcc0hVNfuhna3DiNe2QNwLucJbRHrUuqVbBu1lgkzTc2XvFHOuAuRn2V0Z7yK4PM/f4F3o5fi8DOkgXzIHJA3luDuttfU8e4P1yv4eA9ByLfvYe4/4XAnERNVF0hg8oPlmo5RxU2cp1fAsIbF+4XnPHvrWRMyPjyg5sM/m0WQkaE4optRIAXTo53d38D/NEC+6zoXfjcQZDTPypZsCIkKKV7D/Yr912qnPyOCtNpGUx36QQ2KeImBN8G5JKs73rHTvgIyM9xMxSGDgRNCCMMFhcUk6vVEduTpjIwhIV+u50jTMEmcMcmyVXUIcQvm+eiLX8/iLAOybVEWsU63y4wap+aIkAqCPmlni8BpYxC7v5q4d1eQ2r4JKiRr0EHUpl2INogl5m58wlnM4xVjnEjsvEyJNhFwVS0bDMfp5VrwP0hZy4CmsV/7JfkRRVR+a3BfVuOHDfSAJ0h8m1/lQu04HTisCYJ9ITZqrrT78swUW9he7DfVVS8kqviRCJoDhsAv/aLXzo5d/Pihy8eHfZgzWhWU6nOSlQmKsDhfyVY2uy7Pjcna/4gGGtdJe3y+Z27dtNzLQvO8G/NcT6XmFPoUwvHoQNEGlKo=\"}]}},display:{Name:\"{\\\"text\\\":\\\"ddd13332\\\"}\",Lore:[\"{\\\"text\\\":\\\"Skin ddd13332\\\"}\",\"{\\\"text\\\":\\\"generated on Nov 13, 2021 3:15:11 PM\\\"}\",\"{\\\"text\\\":\\\"via MineSkin.org\\\"}\",\"{\\\"text\\\":\\\"https://minesk.in/ddd1333232d047cc88e90e390096043f\\\"}\"]}}")),
    /**
     * Each constructHead call in this list runs exactly once, during class initialization, in
     * declaration order. If one of them throws, the enum class fails to initialize and no marker
     * at all can be used afterwards.
     */
    SIDE_TURNIN(3, constructHead("{SkullOwner:{Id:[I;-316457838,1858749566,-1537767517,2069625377],Properties:{textures:[{Value:\"ewogICJ0aW1lc3RhbXAiIDogMTYzNjgzNDU1ODA1NCwKICAicHJvZmlsZUlkIiA6ICI3NzI3ZDM1NjY5Zjk0MTUxODAyM2Q2MmM2ODE3NTkxOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJsaWJyYXJ5ZnJlYWsiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjRiZGU1ZmQxY2RjMzAyMzgwYWE5NGNhMzYwNGRkMmJhOWNmNTgyYTkzZWM4MTEzNjVkZDEzNjk5Nzg3YmU1ZSIsCiAgICAgICJtZXRhZGF0YSIgOiB7CiAgICAgICAgIm1vZGVsIiA6ICJzbGltIgogICAgICB9CiAgICB9CiAgfQp9\",Signature:\"NqoYBm/sEwzk4CQP1MDYH5tlzHjuOBI9CWoMmJVi5fQro8osDNjdj5hSuZj/FDcIkbBosDu/a711sfk7T1mVr55NGxHjAnmU6oU+dolYIh8uaBkQq/Km1h/epAgjGQsorcMVgXXujgVZidnd8GEhz6spManZ6ZNupRupmy02E1qVl8u/HSiv5gYKMCPq4ZgN9TkgFYu2MJ91QrrlIJUAePc1SXloPMCxRsAzM98CHZtFpf4g6MrVKNKGL6CUmfPSWydZTRV6nGaF+jQ+IBDITbJ9KJiCHZ/w/BPb0T4ItIjEXTSVaP5LumI0qCnA27716LIf1URBGkqwYS0bLwGjaEWMwjNhegc4aVykg+1TTjiBBsOH4gvR8muZH0nIPDMGx1NiaM0SrzKipsh3TLWCBCqPCCzvn1SL09XQisQ0PLDHtAFO2n3onTlFtTFsrT3//ry2MePlCJK4zOtfWBUVkrUkPEYusEH81HLEoUgPLdF7wZTKjiXNfpx7zNcuYsTYgDdn5BjdRnxzwwEN/qA4bQYiDyM4b0A6IUoEa4MMEhTKsZm6/7/NWvZ4eRuCDlVhKSzJ/+bNJCQzyaVeeD3ju9QJSU8KEE58dakX/U9vplEmaz0kIapXwCUAvfzxS//x9sB0mL1HydZrvSkZfk2R4jZj8UGHL9lFe665ATJazNY=\"}]}},display:{Name:\"{\\\"text\\\":\\\"43606cd1\\\"}\",Lore:[\"{\\\"text\\\":\\\"Skin 43606cd1\\\"}\",\"{\\\"text\\\":\\\"generated on Nov 13, 2021 3:15:58 PM\\\"}\",\"{\\\"text\\\":\\\"via MineSkin.org\\\"}\",\"{\\\"text\\\":\\\"https://minesk.in/43606cd12a364a0ba549e1c452842bfe\\\"}\"]}}"));

    /**
     * Rank read by compare, where the larger value wins; the values are unique across the
     * constants.
     */
    private final int mPriority;
    /**
     * Template item owned by the constant and shared by every caller. Only copies leave through
     * getHead, so this stack must never be handed out or mutated directly.
     */
    private final ItemStack mHead;

    /**
     * Runs once per constant during class initialization. The item passed in is stored as is,
     * without copying, and becomes the template.
     */
    QuestMarker(int priority, ItemStack itemStack) {
        mPriority = priority;
        mHead = itemStack;
    }

    /**
     * Returns a clone, so a caller can change the amount, name or tag of its copy without altering
     * the template that every later call copies from. For example, setting the amount on the
     * returned stack to 5 leaves the next getHead result unchanged.
     */
    public ItemStack getHead() {
        return mHead.clone();
    }

    /**
     * Exposes the raw rank for callers that order markers themselves instead of going through
     * compare.
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * Called from the constant arguments before any static field of the enum is assigned, so it
     * must not read static fields. It starts from a bare player head, wraps it in an NBTItem,
     * parses data as SNBT into an NBTContainer and merges that compound into the item's tag.
     */
    private static ItemStack constructHead(String data) {
        // Every constructed marker uses this same material; only the merged tag tells the nine
        // heads apart.
        final ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        final NBTItem nbt = new NBTItem(item);
        // Merging adds the parsed keys to the item's existing tag rather than replacing the whole
        // tag. If parsing throws, the exception escapes here, while the enum is still being
        // initialized.
        nbt.mergeCompound(new NBTContainer(data));
        // The tagged item is read back from the wrapper; this is the stack the constant stores as
        // its template.
        return nbt.getItem();
    }

    /**
     * Used to establish order between quest markers based on priority.
     * The one with the higher priority will be returned.
     *
     * @return Quest marker with higher priority
     */
    public static QuestMarker compare(QuestMarker a, QuestMarker b) {
        // Uses >=, so a tie returns a; because priorities are unique, that only happens when a and
        // b are the same constant. For example, compare(MAIN_TURNIN, SIDE_ACCEPT) checks 1 >= 10,
        // which is false, so SIDE_ACCEPT comes back. Folding a list of markers through this yields
        // the highest-ranked one, which is ACCEPT_LEGACY whenever it is present. Passing null for
        // either argument throws NullPointerException on the field read.
        return a.mPriority >= b.mPriority ? a : b;
    }
}

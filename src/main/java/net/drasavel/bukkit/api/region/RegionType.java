/*
 * Each constant defines one region shape built on a list of two points. CUBE reads points 0 and 1
 * as the minimum and maximum corners. CYL reads point 0 as the top centre and point 1 as a bottom
 * point whose X gap from the centre is the radius. recalculatePoints brings a list into that
 * layout, and the containment, entity, biome, chunk and block queries all assume it. Operations
 * that a shape does not support throw.
 */
package net.drasavel.bukkit.api.region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.util.NumberConversions;

public enum RegionType {

    CUBE {
        @Override
        public boolean isContains(List<Location> points, Location pos) {
            try {
                if (points == null || points.size() != 2 || pos == null) {
                    return false;
                }

                final Location min = points.get(0); //Минимальное местоположение
                final Location max = points.get(1); //Максимальное местоположение

                return min.getWorld().equals(pos.getWorld()) &&
                  (pos.getBlockX() >= min.getBlockX()) && (pos.getBlockY() >= min.getBlockY()) && (pos.getBlockZ() >= min.getBlockZ()) &&
                  (pos.getBlockX() <= max.getBlockX()) && (pos.getBlockY() <= max.getBlockY()) && (pos.getBlockZ() <= max.getBlockZ());
            } catch (NullPointerException ignored) {
            }
            return false;
        }
        @Override
        public boolean isContains(List<Location> points, Location location, int offset) {
            try {
                if (points == null || points.size() != 2 || location == null) {
                    return false;
                }

                final Location min = points.get(0); //Минимальное местоположение
                final Location max = points.get(1); //Максимальное местоположение

                return min.getWorld().equals(location.getWorld()) &&
                  (location.getBlockX() + offset >= min.getBlockX()) && (location.getBlockY() + offset >= min.getBlockY()) && (location.getBlockZ() + offset >= min.getBlockZ()) &&
                  (location.getBlockX() - offset <= max.getBlockX()) && (location.getBlockY() - offset <= max.getBlockY()) && (location.getBlockZ() - offset <= max.getBlockZ());
            } catch (NullPointerException ignored) {
            }
            return false;
        }
        @Override
        public boolean isContains(List<Location> points, Chunk chunk) {
            try {
                if (points == null || points.size() != 2 || chunk == null) {
                    return false;
                }

                final Location min = points.get(0); //Минимальное местоположение
                final Location max = points.get(1); //Максимальное местоположение

                return min.getWorld().equals(chunk.getWorld()) &&
                  chunk.getX() >= NumberConversions.floor(min.getBlockX() >> 4) && chunk.getZ() >= NumberConversions.floor(min.getBlockZ() >> 4) &&
                  chunk.getX() <= NumberConversions.floor(max.getBlockX() >> 4) && chunk.getZ() <= NumberConversions.floor(max.getBlockZ() >> 4);
            } catch (NullPointerException ignored) {
            }
            return false;
        }

        // пересчитывает координаты обоих точек куба,
        // так что бы точка 0 всегда содержала минимальные,
        // а точка 1 максимальные значения
        @Override
        public void recalculatePoints(List<Location> points) {
            Location min = points.get(0);
            Location max = points.get(1);

            int x1 = min.getBlockX(),
                x2 = max.getBlockX();

            int y1 = min.getBlockY(),
                y2 = max.getBlockY();

            int z1 = min.getBlockZ(),
                z2 = max.getBlockZ();

            min.setX(Math.min(x1, x2)); //Первая точка, сохраняем наименьшую координату, путём сравнения по X
            min.setY(Math.min(y1, y2));
            min.setZ(Math.min(z1, z2));

            max.setX(Math.max(x1, x2)); //Вторая точка (максимально удаленнная от первой), сохраняем наибольшую координату
            max.setY(Math.max(y1, y2));
            max.setZ(Math.max(z1, z2));
        }

        @Override
        public Collection<Entity> getEntities(List<Location> points) {
            // TODO: ВАЖНО! пересмотреть алгоритм получения мобов в этом регионе
            // возможно проблема будет заключаться в том, что он обнаруживает мобов только по чанкам.
            // Вполне возможно что для более точного определения мобов в зоне, нужно просто не ограничивать
            // их значение, а проверять вручную попадает ли их значение в регион или нет.
            final Location min = points.get(0); //Минимальное местоположение
            final Location max = points.get(1); //Максимальное местоположение

            // The box is given to getNearbyEntities as a center plus half-sizes, and reaches the
            // far side of the max blocks. Min (0,60,0) and max (10,70,20) give center
            // (5.5,65.5,10.5) and half-sizes 5.5, 5.5 and 10.5.
            Location center = new Location(min.getWorld(),
              (min.getX() + max.getX() + 1) / 2,
              (min.getY() + max.getY() + 1) / 2,
              (min.getZ() + max.getZ() + 1) / 2
            );
            // The result is the collection the world returns for that box, with no further check
            // against the corners.
            return min.getWorld().getNearbyEntities(center,
              max.getX() + 1 - center.getX(),
              max.getY() + 1 - center.getY(),
              max.getZ() + 1 - center.getZ()
            );
        }

        @Override
        public void setBiome(List<Location> points, Biome biome) {
            Location min = points.get(0); //Левый нижний угол куба
            Location max = points.get(1); //Правый верхний угол куба

            int minX = min.getBlockX();
            int minZ = min.getBlockZ();

            int maxX = max.getBlockX();
            int maxZ = max.getBlockZ();

            final World world = min.getWorld();

            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    world.setBiome(x, z, biome);
                }
            }
        }

        @Override
        public List<int[]> getChunkCoordinates(List<Location> points) {
            List<int[]> list = new ArrayList<>();

            Location min = points.get(0); //Левый нижний угол куба
            Location max = points.get(1); //Правый верхний угол куба

            int minX = min.getBlockX();
            int minZ = min.getBlockZ();

            int maxX = max.getBlockX();
            int maxZ = max.getBlockZ();

            int mx = maxX >> 4;
            int mz = maxZ >> 4;
            for (int px = minX >> 4; px <= mx; px++) {
                for (int pz = minZ >> 4; pz <= mz; pz++) {
                    list.add(new int[]{px, pz});
                }
            }

            return list;
        }

        @Override
        public int getBlocksCount(List<Location> points) {
            Location min = points.get(0);
            Location max = points.get(1);

            int x = Math.abs(min.getBlockX() - max.getBlockX()) + 1;
            int y = Math.abs(min.getBlockY() - max.getBlockY()) + 1;
            int z = Math.abs(min.getBlockZ() - max.getBlockZ()) + 1;

            return Math.abs(x * y * z);
        }

        @Override
        public List<Block> getBlocks(List<Location> points) {
            List<Block> list = new ArrayList<>(getBlocksCount(points));

            Location min = points.get(0); //Левый нижний угол куба
            Location max = points.get(1); //Правый верхний угол куба

            World world = min.getWorld();

            for (int y = min.getBlockY(); y <= max.getBlockY(); y++) {
                for (int x = min.getBlockX(); x <= max.getBlockX(); x++) {
                    for (int z = min.getBlockZ(); z <= max.getBlockZ(); z++) {
                        list.add(world.getBlockAt(x, y, z));
                    }
                }
            }

            return list;
        }
    },
    CYL {
        @Override
        public boolean isContains(List<Location> points, Location pos) {
            return isContains(
              points,
              pos.getWorld(),
              pos.getBlockX(), pos.getBlockY(), pos.getBlockZ()
            );
        }
        @Override
        public boolean isContains(List<Location> points, Chunk chunk) {
            throw new UnsupportedOperationException();
        }

        // First a square prefilter: x and z must lie within radius of the centre, and y between
        // the bottom and top heights. Then the exact circle test on horizontal distance follows.
        // The radius is just the X gap, which recalculatePoints sets up. With centre (0,70,0) and
        // bottom point (-5,60,0), the radius is 5, so (3,65,4) is inside at distance 5 and
        // (4,65,4) is outside at about 5.66.
        private boolean isContains(List<Location> points, World world, int x, int y, int z) {
            Location centerTop = points.get(0);
            Location leftDown = points.get(1);

            int radius = (centerTop.getBlockX() - leftDown.getBlockX());

            return world.equals(centerTop.getWorld()) &&
              // Проверяем на нахождение внутри cube квадрата прямоугольного вписывающегося в округлость
              (x >= centerTop.getBlockX() - radius && x <= centerTop.getBlockX() + radius &&
                (z >= centerTop.getBlockZ() - radius && z <= centerTop.getBlockZ() + radius) &&
                (y >= leftDown.getBlockY() && y <= centerTop.getY())
              ) &&
              // проверяем на расстояние через vector, и cut out overflow illegal pos
              // using Pythagorean theorem to find radius
              (Math.sqrt((centerTop.getBlockX() - x) * ((centerTop.getBlockX() - x))
                + ((centerTop.getBlockZ() - z) * (centerTop.getBlockZ() - z))
              ) <= radius);
        }

        // Puts the higher point at index 0. It then moves the lower point onto the centre's Z,
        // with X shifted left by the horizontal distance, so that later methods can read the
        // radius from the X gap alone. Centre (10,70,10) and second point (13,60,14) give distance
        // 5, and the second point becomes (5,60,10). The distance is truncated, so an offset of
        // (2,2) gives radius 2.
        @Override public void recalculatePoints(List<Location> points) {
            Location centerTop = points.get(0);
            Location leftDown = points.get(1);
            // Both the local variables and the list entries are swapped, so the edits below always
            // reach the lower point, whatever order it arrived in. Equal heights keep the given
            // order.
            if(centerTop.getBlockY() < leftDown.getY()) {
                Location temp = centerTop;
                centerTop = leftDown;
                points.set(0, leftDown);
                leftDown = temp;
                points.set(1, temp);
            }

            int x1 = centerTop.getBlockX();
            int x2 = leftDown.getBlockX();

            int z1 = centerTop.getBlockZ();
            int z2 = leftDown.getBlockZ();

            int distance = (int) Math.sqrt((x1 - x2) * (x1 - x2) + (z1 - z2) * (z1 - z2)); // Радиус соответствует по X точкам, и переделываем 2 точку под нужные значения

            leftDown.setX(centerTop.getBlockX() - distance);
            leftDown.setZ(centerTop.getZ());
        }

        @Override public Collection<Entity> getEntities(List<Location> points) {
            Location centerTop = points.get(0);
            Location leftDown = points.get(1);

            int radiusHorizontally = (centerTop.getBlockX() - leftDown.getBlockX());

            int radiusVertical = (centerTop.getBlockY() - leftDown.getBlockY());

            int x = centerTop.getBlockX();
            int y = (leftDown.getBlockY() + radiusVertical);
            int z = centerTop.getBlockZ();

            List<Entity> result = new LinkedList<>();

            // The query box is centred on the centre's X and Z at the top height, since bottom Y
            // plus the vertical span is the top Y. Its half-sizes are radius+1 in X, the span in Y
            // and the radius in Z. For centre (0,70,0), bottom Y 60 and radius 5, it covers X
            // -6..6, Y 60..80 and Z -5..5 before the filter below.
            for(Entity entity : centerTop.getWorld().getNearbyEntities(
              // Указываем точку центра цилиндра для корректной проверки
              new Location(
                centerTop.getWorld(),
                x, y, z
              ),
              radiusHorizontally + 1, radiusVertical, radiusHorizontally)) {
                Location pos = entity.getLocation();

                // The box query is narrowed to the cylinder's height and circle, using horizontal
                // distance on block coordinates.
                if(pos.getBlockY() >= leftDown.getBlockY() && pos.getBlockY() <= centerTop.getBlockY()
                    && Math.sqrt((centerTop.getBlockX() - pos.getBlockX())
                    * ((centerTop.getBlockX() - pos.getBlockX()))
                    + ((centerTop.getBlockZ() - pos.getBlockZ())
                    * (centerTop.getBlockZ() - pos.getBlockZ()))
                ) <= radiusHorizontally) {
                    result.add(entity);
                }
            }

            return result;
        }

        // Scans the square around the centre and sets the biome on each column that passes the
        // cylinder test. The test is made at the top height, which always meets the height bounds,
        // so only the circle decides.
        @Override public void setBiome(List<Location> points, Biome biome) {
            Location centerTop = points.get(0);
            Location leftDown = points.get(1);

            int radius = (centerTop.getBlockX() - leftDown.getBlockX());

            int minX = centerTop.getBlockX() - radius;
            int minZ = centerTop.getBlockZ() - radius;

            int maxX = centerTop.getBlockX() + radius;
            int maxZ = centerTop.getBlockZ() + radius;

            World world = centerTop.getWorld();

            int defY = centerTop.getBlockY();

            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if(isContains(points, world, x, defY, z)) {
                        world.setBiome(x, z, biome);
                    }
                }
            }
        }

        // Listing chunks is not supported for cylinders and always throws.
        @Override public List<int[]> getChunkCoordinates(List<Location> points) {
            throw new RuntimeException("не реализовано");
        }

        @Override
        public int getBlocksCount(List<Location> points) {
            Location centerTop = points.get(0);
            Location leftDown = points.get(1);

            int radiusX = centerTop.getBlockX() - leftDown.getBlockX();
            int radiusY = centerTop.getBlockY() - leftDown.getBlockY();
            int radiusZ = centerTop.getBlockZ() - leftDown.getBlockZ();

            return (int) (Math.PI * radiusX * radiusX * (radiusY + 1));
        }

        @Override
        public List<Block> getBlocks(List<Location> points) {
            List<Block> list = new ArrayList<>(getBlocksCount(points));

            Location centerTop = points.get(0);
            Location leftDown = points.get(1);

            World world = points.get(0).getWorld();

            int radius = centerTop.getBlockX() - leftDown.getBlockX();

            for (int y = leftDown.getBlockY(); y <= centerTop.getBlockY(); y++) {
                for (int x = centerTop.getBlockX() - radius; x <= centerTop.getBlockX() + radius; x++) {
                    for (int z = centerTop.getBlockZ() - radius; z <= centerTop.getBlockZ() + radius; z++) {
                        if(isContains(points, world, x, y, z))
                            list.add(world.getBlockAt(x, y, z));
                    }
                }
            }

            return list;
        }
    }

    ;
    /**
     * Case-insensitive lookup, so "cyl" gives CYL. An unknown name throws IllegalArgumentException
     * from valueOf, and a null name throws NullPointerException.
     */
    public static RegionType forName(String name) {
        name = name.toUpperCase();

        return RegionType.valueOf(name);
    }

    public abstract boolean isContains(List<Location> points, Location pos);

    /**
     * Only CUBE overrides this, so a CYL call throws.
     */
    public boolean isContains(List<Location> points, Location location, int offset) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }
    public abstract boolean isContains(List<Location> points, Chunk chunk);
    /**
     * No constant overrides the chunk check with offset, so it always throws.
     */
    public boolean isContains(List<Location> points, Chunk chunk, int offset) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    /**
     * Changes the given list and its Location objects in place rather than returning new ones.
     */
    public abstract void recalculatePoints(List<Location> points);

    public abstract Collection<Entity> getEntities(List<Location> points);

    public abstract void setBiome(List<Location> points, Biome biome);

    public abstract List<int[]> getChunkCoordinates(List<Location> points);

    public abstract int getBlocksCount(List<Location> points);
    public abstract List<Block> getBlocks(List<Location> points);

}

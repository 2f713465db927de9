<VIEW/>
